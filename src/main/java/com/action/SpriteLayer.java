package com.action;

import javax.microedition.lcdui.Graphics;

//Sprite layer that sorts sprites into bands by screen y before painting
public class SpriteLayer
{		
	//Sprite record
	private short[][] spriteIds;
	private byte[][] spriteKinds;
	private int screenHeight;
	//Last used index per band, -1 when the band is empty
	private int[] entryCounts;
	//Drawing x position
	private short[][] xs;
	//Drawing y position, used as the sort key
	private short[][] ys;
	//Frame index
	private short[][] frameIndexes;
	//Mirrored drawing
	private boolean[][] flipped;
	//Sprite type index
	private byte[][] typeIndexes;
	
	private int layerCount = 0;
	
	//Insertion step counter
	public int insertSteps = 0;
	
	/**
	 * Bands start with a count of 0, not the empty value -1, so resetCounts must run before the
	 * first insert.
	 */
	public SpriteLayer(int layerCount , int bandCapacity , int rowCapacity , int screenHeight)
	{
		this.layerCount = layerCount;
		
		this.spriteIds = new short [this.layerCount][bandCapacity];
		this.spriteKinds = new byte [this.layerCount][bandCapacity];
		xs = new short [this.layerCount][bandCapacity];		
		ys = new short [this.layerCount][bandCapacity];
		frameIndexes = new short [this.layerCount][bandCapacity];
		flipped = new boolean [this.layerCount][bandCapacity];
		typeIndexes = new byte [this.layerCount][bandCapacity];
		entryCounts = new int [this.layerCount];
		
		this.screenHeight = screenHeight;
	}
	
	//Clear all bands
	public final void resetCounts()
	{
		for(int i = 0 ; i < this.layerCount ; i ++)
			entryCounts[i] = -1;
	}
	
	public final short getSpriteId(int band , int entry)
	{
		return spriteIds[band][entry];
	}
	
	public final byte getSpriteKind(int band , int entry)
	{
		return spriteKinds[band][entry];
	}
	
	public final void insertSprite(boolean sorted , byte spriteKind , short spriteId, short x , short y , short frameIndex , byte typeIndex , boolean mirrored)
	{
		int band = 0;
		boolean inserted = false;
		
		short screenY = TileMap.toScreenY(y);
		
		// Any exception in here, including division by zero when screenHeight is below layerCount,
		// is swallowed and the sprite is not stored.
		try
		{
			//Pick the band from the screen y
			band = screenY < 0 ? 0 : screenY / (this.screenHeight / this.layerCount);
			// Band height is screenHeight / layerCount. With 320 and 4 it is 80, so screen y 170
			// falls in band 2, and 400 gives 5, which is clamped to band 3. Negative screen y
			// always goes to band 0.
			band = band >= this.layerCount ? this.layerCount - 1 : band;
			
			//Insert sorted by y
			if(sorted)
			{
				// The band comes from screen y, but ordering inside it uses the world y. An equal
				// y goes after existing entries, so earlier inserts paint first. An empty band
				// (-1) skips the loop and appends at index 0.
				for(int i = 0 ; i <= entryCounts[band] ; i ++)
				{
					insertSteps++;
					
					//If not before the last entry, append at the end
					if(y >= ys[band][entryCounts[band]])
						inserted = false;
					
					else
					{
						if(y < ys[band][i])
						{
							inserted = true;
							entryCounts[band] ++;
							
							//Shift later entries back
							for(int j = entryCounts[band] ; j > i ; j --)
							{
								this.insertSteps++;
								
								xs[band][j] = xs[band][j - 1];
								ys[band][j] = ys[band][j - 1];
								frameIndexes[band][j] = frameIndexes[band][j - 1];
								flipped[band][j] = flipped[band][j - 1];
								typeIndexes[band][j] = typeIndexes[band][j - 1];
								spriteKinds[band][j] = spriteKinds[band][j - 1];
								spriteIds[band][j] = spriteIds[band][j - 1];
							}
							
							xs[band][i] = x;
							ys[band][i] = y;
							frameIndexes[band][i] = frameIndex;
							flipped[band][i] = mirrored;
							typeIndexes[band][i] = typeIndex;
							spriteKinds[band][i] = spriteKind;
							spriteIds[band][i] = spriteId;
							
							break;
						}
						else
							continue;
					}
				}
			}
			
			// On a full band the write below throws before the count changes, and the catch drops
			// the sprite.
			if(!inserted)
			{
				xs[band][entryCounts[band] + 1] = x;
				ys[band][entryCounts[band] + 1] = y;
				frameIndexes[band][entryCounts[band] + 1] = frameIndex;
				flipped[band][entryCounts[band] + 1] = mirrored;
				typeIndexes[band][entryCounts[band] + 1] = typeIndex;
				spriteKinds[band][entryCounts[band] + 1] = spriteKind;
				spriteIds[band][entryCounts[band] + 1] = spriteId;
				entryCounts[band] ++;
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
			// Bands paint from top to bottom of the screen, each in ascending y, so later entries
			// overlap earlier ones. Every band is emptied as it is painted, so sprites must be
			// inserted again for each frame.
			for(int j = 0 ; j < this.layerCount ; j ++)
			{
				for(int k = 0 ; k <= entryCounts[j] ; k ++)
				{
					SpriteTypeData.paintFrame(graphics , xs[j][k] , ys[j][k]  , typeIndexes[j][k] , frameIndexes[j][k] , flipped[j][k]);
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
	
	/**
	 * Runs after each entry's frame is drawn. It does nothing here and can be overridden.
	 */
	public void paintEntry(Graphics graphics , int band , int entry)
	{		
		return;
	}
}
