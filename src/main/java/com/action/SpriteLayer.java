package com.action;

import javax.microedition.lcdui.Graphics;

//Sprite layer that sorts sprites into bands by screen y before painting
public class SpriteLayer
{		
	//Sprite record
	private short[][] spriteIds;
	private byte[][] spriteKinds;
	private int layerWidth;
	//Last used index per band, -1 when the band is empty
	private int[] entryCounts;
	//Drawing x position
	private short[][] frames;
	//Drawing y position, used as the sort key
	private short[][] xs;
	//Frame index
	private short[][] ys;
	//Mirrored drawing
	private boolean[][] flipped;
	//Sprite type index
	private byte[][] actionIndexes;
	
	private int layerCount = 0;
	
	//Insertion step counter
	public int insertSteps = 0;
	
	public SpriteLayer(int layerCount , int layerHeight , int rowCapacity , int layerWidth)
	{
		this.layerCount = layerCount;
		
		this.spriteIds = new short [this.layerCount][layerHeight];
		this.spriteKinds = new byte [this.layerCount][layerHeight];
		frames = new short [this.layerCount][layerHeight];		
		xs = new short [this.layerCount][layerHeight];
		ys = new short [this.layerCount][layerHeight];
		flipped = new boolean [this.layerCount][layerHeight];
		actionIndexes = new byte [this.layerCount][layerHeight];
		entryCounts = new int [this.layerCount];
		
		this.layerWidth = layerWidth;
	}
	
	//Clear all bands
	public final void resetCounts()
	{
		for(int i = 0 ; i < this.layerCount ; i ++)
			entryCounts[i] = -1;
	}
	
	public final short getSpriteId(int layer , int y)
	{
		return spriteIds[layer][y];
	}
	
	public final byte getSpriteKind(int layer , int y)
	{
		return spriteKinds[layer][y];
	}
	
	public final void insertSprite(boolean recursive , byte spriteKind , short spriteId, short aniIndex , short posX , short posY , byte actionIndex , boolean mirrored)
	{
		int y = 0;
		boolean matched = false;
		
		short screenY = TileMap.toScreenY(posX);
		
		try
		{
			//Pick the band from the screen y
			y = screenY < 0 ? 0 : screenY / (this.layerWidth / this.layerCount);
			y = y >= this.layerCount ? this.layerCount - 1 : y;
			
			//Insert sorted by y
			if(recursive)
			{
				for(int i = 0 ; i <= entryCounts[y] ; i ++)
				{
					insertSteps++;
					
					//If not before the last entry, append at the end
					if(posX >= xs[y][entryCounts[y]])
						matched = false;
					
					else
					{
						if(posX < xs[y][i])
						{
							matched = true;
							entryCounts[y] ++;
							
							//Shift later entries back
							for(int j = entryCounts[y] ; j > i ; j --)
							{
								this.insertSteps++;
								
								frames[y][j] = frames[y][j - 1];
								xs[y][j] = xs[y][j - 1];
								ys[y][j] = ys[y][j - 1];
								flipped[y][j] = flipped[y][j - 1];
								actionIndexes[y][j] = actionIndexes[y][j - 1];
								spriteKinds[y][j] = spriteKinds[y][j - 1];
								spriteIds[y][j] = spriteIds[y][j - 1];
							}
							
							frames[y][i] = aniIndex;
							xs[y][i] = posX;
							ys[y][i] = posY;
							flipped[y][i] = mirrored;
							actionIndexes[y][i] = actionIndex;
							spriteKinds[y][i] = spriteKind;
							spriteIds[y][i] = spriteId;
							
							break;
						}
						else
							continue;
					}
				}
			}
			
			if(!matched)
			{
				frames[y][entryCounts[y] + 1] = aniIndex;
				xs[y][entryCounts[y] + 1] = posX;
				ys[y][entryCounts[y] + 1] = posY;
				flipped[y][entryCounts[y] + 1] = mirrored;
				actionIndexes[y][entryCounts[y] + 1] = actionIndex;
				spriteKinds[y][entryCounts[y] + 1] = spriteKind;
				spriteIds[y][entryCounts[y] + 1] = spriteId;
				entryCounts[y] ++;
			}
		}
		catch (Exception exception)
		{
		}
	}
	
	//Paint all bands and clear them
	public final void paintVisible(Graphics graphics)
	{
		try
		{
			for(int j = 0 ; j < this.layerCount ; j ++)
			{
				for(int k = 0 ; k <= entryCounts[j] ; k ++)
				{
					SpriteTypeData.paintFrame(graphics , (int)frames[j][k] , (int)xs[j][k]  , (int)actionIndexes[j][k] , (int)ys[j][k] , flipped[j][k]);
					paintEntry(graphics , j , k);
				}
				entryCounts[j] = -1;
			}
			
			insertSteps = 0;
		}
		catch (Exception ex)
		{
			System.out.println("Layer PaintVisible Expection " + ex);
		}
	}
	
	public void paintEntry(Graphics graphics , int j , int k)
	{		
		return;
	}
}
