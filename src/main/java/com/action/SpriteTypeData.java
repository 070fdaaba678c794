/*
 * Keeps per-sprite-type graphics in static tables indexed by a type slot, loads them from
 * resources and paints frames from the raw bytes. initSpriteTypes must run first to allocate the
 * slots; loadCharacterData then fills one slot with image pieces, a packed frame block and a
 * packed action block. paintSprite, paintFrame and paintAction read those blocks to draw each part
 * of a frame, and removeCharacterData and destroyCharacterData empty slots again. The get* methods
 * return shared static buffers that the next call overwrites, so callers must read or copy the
 * result first.
 */
package com.action;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteTypeData 
{
	/**
	 * Per slot, laid out by loadFrames: a 2-byte little-endian frame count, then a 3-byte index
	 * entry per frame (2-byte offset, part count), then each frame's 7-byte parts followed by an
	 * 8-byte trailer.
	 */
	private static byte[][] frameData = null;//frame data array
	/**
	 * Per slot, laid out by loadActions: a 2-byte count, then an 8-byte entry per action (2-byte
	 * frame offset, 5 bytes from the file, frame count), then the 12-byte frame records of all
	 * actions.
	 */
	private static byte[][] actionData = null;//action data array
	/**
	 * Reused by every getActionRecord call, just as the 12-byte and 8-byte buffers below are
	 * reused by getFrameRecord and getFrameHeader.
	 */
	private static byte[] actionRecordBuffer = new byte [8];
	private static byte[] frameRecordBuffer = new byte [12];
	private static Image[][] images = null;//image data array
	private static String[] names = null;//image of file name array
	/**
	 * An emptied slot holds 1000 after destroyCharacterData and 0 after removeCharacterData, and
	 * findSpriteIndex can match either value.
	 */
	private static short[] ids = null;//image ID array
	private static byte[] frameHeaderBuffer = new byte [8];
	/**
	 * Number of leading slots that destroyCharacterData(false) leaves loaded.
	 */
	private static int typeCount = 0;
	
	/**
	 * Returns a copy of the matching typeTable row without its leading id. Both id 0 and an id
	 * with no matching row fall back to row 0, because index starts at 0 and 999 also selects row
	 * 0.
	 */
	protected static final short[] getTypeRow(int typeID)
	{
		int index = 0;
		
		if(typeID == 0)
			index = 999;
		else
		{
			for(int i = 0 ; i < typeTable.length ; i ++)
			{
				if(typeID == typeTable[i][0])
				{
					index = i;
					break;
				}
			}
		}
		
		short[] row;
		if(index == 999)
		{
			row = new short [typeTable[0].length - 1];
			System.arraycopy(typeTable[0], 1, row, 0, row.length);
		}
		else
		{
			row = new short [typeTable[index].length - 1];
			System.arraycopy(typeTable[index], 1, row, 0, row.length);
		}
		
		return row;
	}

	//Allocate the sprite type tables
	public static final void initSpriteTypes(int typeLimit , int count)
	{
		try
		{
			// Only the count is stored; the slot arrays are sized by typeLimit, so count should
			// not exceed it.
			typeCount = count;
			images = new Image [typeLimit][];
			frameData = new byte [typeLimit][];
			actionData = new byte [typeLimit][];
			names = new String [typeLimit];
			ids = new short [typeLimit];

		}
		catch (Exception error)
		{
			System.out.println("NewSpriteTypeList Err: " + error.toString());
		}
	}
	
	public static final int getTypeCount()
	{
		return typeCount;
	}
	
	//Destruction
	public static final void destroyCharacterData(boolean destroyAll)
	{
		try
		{
			// With typeCount 3 and 10 slots, slots 3 to 9 are cleared and slots 0 to 2 stay
			// loaded.
			if(!destroyAll)//keep the first typeCount types
			{
				for(int i = typeCount ; i < images.length ; i ++)
				{
					images[i] = null;
					frameData[i] = null;
					actionData[i] = null;
					names[i] = null;
					ids[i] = 1000;
				}
			}
			else
			{
				for(int i = 0 ; i < images.length ; i ++)
				{
					images[i] = null;
					frameData[i] = null;
					actionData[i] = null;
					names[i] = null;
					ids[i] = 1000;
				}
			}//if destroy all
			
			// Requests collection and then blocks the caller for half a second.
			System.gc();
			Thread.sleep(500);
		}
		catch (Exception error)
		{
			System.out.println("DestoryCharacterData Err: " + error.toString());
		}
	}
	
	//Load character data
	public static final void loadCharacterData(short spriteID , String name , int typeListID)
	{
		try
		{
			// An occupied slot is left untouched and only a message is printed, so a slot must be
			// removed before it is reloaded.
			if(images[typeListID] != null)
				System.out.println("LoadCharacterData Err: " + "SpriteImg[" + typeListID + "] is not empty");
			else
			{
				// loadFrames and loadActions catch their own errors and may return null, which
				// leaves the slot partly filled.
				images[typeListID] = ImageLoader.loadImagePieces("/da/" + name + ".data", null);
				frameData[typeListID] = loadFrames("/sp/" + name + ".frm");
				actionData[typeListID] = loadActions("/sp/" + name + ".act");
				names[typeListID] = name;
				ids[typeListID] = spriteID;
			}
		}
		catch (Exception error)
		{
			System.out.println("LoadCharacterData Err" + error.toString() + "FileName: " + name);
		}
	}
	
	//Remove character data
	public static final void removeCharacterData(int typeListID)
	{
		try
		{
			if(images[typeListID] != null)
			{
				images[typeListID] = null;
				frameData[typeListID] = null;
				actionData[typeListID] = null;
				names[typeListID] = null;
				ids[typeListID] = 0;
				System.gc();
				Thread.sleep(500);
			}
		}
		catch (Exception ex)
		{
			System.out.println("RemoveCharacterData Err" + ex.toString());
		}
	}
	
	//Find sprite index
	public static final byte findSpriteIndex(short spriteID)
	{
		// An id that is not found gives 0, which is the same result as a match in slot 0.
		byte index = 0;
		
		for(int i = 0 ; i < ids.length ; i ++)
			if(ids[i] == spriteID)
			{
				index = (byte)(i);
				break;
			}
		
		return(index);
	}
	
	//Get action data
	protected static final byte[] getActionRecord(int actionDataIndex , int action)
	{
		// Bytes 2 and 3 of the action entry hold the little-endian offset of the action's frame
		// records; it is written back as the same two bytes, and the next 6 bytes (five file bytes
		// and the frame count) follow.
		short frameOffset = (short)(((actionData[actionDataIndex][(action * 8) + 2] & 0xFF) | actionData[actionDataIndex][(action * 8) + 3] << 8));
		actionRecordBuffer[0] = (byte)((frameOffset << 8 >> 8) & 0xff);
		actionRecordBuffer[1] = (byte)((frameOffset >> 8) & 0xff);
		System.arraycopy(actionData[actionDataIndex], (action * 8) + 4, actionRecordBuffer, 2, 6);
		return actionRecordBuffer;
	}
	
	//Get frame data
	protected static final byte[] getFrameRecord(int actionDataIndex , int frame , short frameOffset)
	{
		// frameOffset comes from getActionRecord; frame 2 of an action at offset 50 is copied from
		// bytes 74 to 85.
		System.arraycopy(actionData[actionDataIndex], (short)(frameOffset + (frame * 12)), frameRecordBuffer, 0, 12);
		return frameRecordBuffer;
	}

	//Get frame header
	protected static final byte[] getFrameHeader(int frameDataIndex , int frameIndex)
	{
		// Frame indexes are unsigned bytes, so -1 becomes 255.
		if(frameIndex < 0)
			frameIndex = 256+frameIndex;
		
		short partOffset = (short)((frameData[frameDataIndex][(frameIndex * 3) + 2] & 0xFF) | frameData[frameDataIndex][(frameIndex * 3) + 3] << 8);
		byte partCount = frameData[frameDataIndex][(frameIndex * 3) + 4];
		
		// Skips the partCount 7-byte parts to reach the frame's 8-byte trailer.
		System.arraycopy(frameData[frameDataIndex], partOffset + (partCount * 7), frameHeaderBuffer, 0, 8);
		
		return frameHeaderBuffer;
	}
	
	//Paint one frame action
	protected static final void paintFrame(Graphics graphics , int offsetX , int offsetY , int frameDataIndex , int frameIndex , boolean mirrored)
	{
		// World coordinates are turned into screen coordinates through TileMap before any part is
		// placed.
		short screenX = TileMap.toScreenX(offsetX);
		short screenY = TileMap.toScreenY(offsetY);
		
		if(frameIndex < 0)//frame index is stored as an unsigned byte
			frameIndex = 256+frameIndex;
		
		// Reads the frame's index entry: the offset of its parts and how many parts it has.
		int partOffset = (short)((frameData[frameDataIndex][(frameIndex * 3) + 2] & 0xFF) | frameData[frameDataIndex][(frameIndex * 3) + 3] << 8);
		short partCount = frameData[frameDataIndex][(frameIndex * 3) + 4];
		
		int imageIndex = 0;
		
		// Clips to the view size, which replaces any clip the caller had set.
		graphics.setClip(0, 0, TileMap.getViewWidth(), TileMap.getViewHeight());
		
		for(int i = 0 ; i < partCount ; i ++)
		{
			// Each part takes 7 bytes: image number, x and y as signed little-endian shorts, and a
			// transform mode; anchor 20 is TOP|LEFT. Modes other than 0 to 3 draw nothing.
			imageIndex = (short)((frameData[frameDataIndex][partOffset + (i * 7)] & 0xFF) | frameData[frameDataIndex][partOffset + (i * 7) + 1] << 8);
			
			short imageX = (short)((frameData[frameDataIndex][partOffset + (i * 7) + 2] & 0xFF) | frameData[frameDataIndex][partOffset + (i * 7) + 3] << 8);
			short imageY = (short)((frameData[frameDataIndex][partOffset + (i * 7) + 4] & 0xFF) | frameData[frameDataIndex][partOffset + (i * 7) + 5] << 8);
			
			short transformMode = frameData[frameDataIndex][partOffset + (i * 7) + 6];
			
			// Mirroring reflects each part about screenX and adds a horizontal mirror to its
			// transform. With screenX 100, imageX 10 and width 16, the part lies at 110 to 126
			// unmirrored and at 74 to 90 mirrored.
			if(mirrored)
			{
				switch(transformMode)
				{
					case 0 :
						graphics.drawRegion(images[frameDataIndex][imageIndex], 0, 0, images[frameDataIndex][imageIndex].getWidth(), images[frameDataIndex][imageIndex].getHeight(), Sprite.TRANS_MIRROR, ((screenX -imageX)) -images[frameDataIndex][imageIndex].getWidth(), screenY+imageY, 20);
					break;
						
					case 1 :
						graphics.drawImage(images[frameDataIndex][imageIndex], ((screenX -imageX)) -images[frameDataIndex][imageIndex].getWidth(), screenY+imageY, 20);
					break;
						
					case 2 :
						graphics.drawRegion(images[frameDataIndex][imageIndex], 0, 0, images[frameDataIndex][imageIndex].getWidth(), images[frameDataIndex][imageIndex].getHeight(), Sprite.TRANS_ROT180, ((screenX -imageX)) -images[frameDataIndex][imageIndex].getWidth(), screenY+imageY, 20);
					break;
						
					case 3 :
						graphics.drawRegion(images[frameDataIndex][imageIndex], 0, 0, images[frameDataIndex][imageIndex].getWidth(), images[frameDataIndex][imageIndex].getHeight(), Sprite.TRANS_MIRROR_ROT180, ((screenX -imageX)) -images[frameDataIndex][imageIndex].getWidth(), screenY+imageY, 20);
					break;
				}
			}
			else
			{
				// Mode 0 draws as stored, 1 mirrors, 2 flips vertically (mirror plus 180° turn)
				// and 3 turns 180°.
				switch(transformMode)
				{
					case 0 :
						graphics.drawImage(images[frameDataIndex][imageIndex], screenX +imageX, screenY+imageY, 20);
					break;
						
					case 1 :
						graphics.drawRegion(images[frameDataIndex][imageIndex], 0, 0, images[frameDataIndex][imageIndex].getWidth(), images[frameDataIndex][imageIndex].getHeight(), Sprite.TRANS_MIRROR, screenX +imageX, screenY+imageY, 20);
					break;
						
					case 2 :
						graphics.drawRegion(images[frameDataIndex][imageIndex], 0, 0, images[frameDataIndex][imageIndex].getWidth(), images[frameDataIndex][imageIndex].getHeight(), Sprite.TRANS_MIRROR_ROT180, screenX +imageX, screenY+imageY, 20);
					break;
						
					case 3 :
						graphics.drawRegion(images[frameDataIndex][imageIndex], 0, 0, images[frameDataIndex][imageIndex].getWidth(), images[frameDataIndex][imageIndex].getHeight(), Sprite.TRANS_ROT180, screenX +imageX, screenY+imageY, 20);
					break;
				}
			}
		}
	}
	
	//Paint role action list
	public static final void paintSprite(Graphics graphics , int offsetX , int offsetY , short spriteID , int frameIndex , boolean mirrored)
	{
		// An unknown spriteID draws from slot 0.
		byte index = findSpriteIndex(spriteID);
		paintFrame(graphics , offsetX , offsetY , index , frameIndex , mirrored);
	}

	//Load frames
	protected static final byte[] loadFrames(String fileName)
	{
		byte[] dataContent = null;
		byte[] shortBuffer = new byte [2];
		InputStream reader = null;
		
		try
		{
			//Read data to get total length
			Object loader = new Object();
			// The leading slash makes the resource path absolute from the root of the class path.
			reader = loader.getClass().getResourceAsStream(fileName);
			short skipCount = 20;
			reader.skip(skipCount);
			
			//Get total entry count
			shortBuffer[0] = (byte)reader.read();
			shortBuffer[1] = (byte)reader.read();
			// The 20-byte header is skipped, and the next two bytes give the little-endian frame
			// count.
			short entryCount = (short)((shortBuffer[1] << 8) | (shortBuffer[0] & 0xff));
			
			//Get total length of all frames
			short totalBytes = (short)((entryCount * 3) + 2);
			// The first pass only measures. With 2 frames of 3 and 1 parts, the size is 2 + 6 + 29
			// + 15 = 52 bytes.
			int partCount;
			for(int i = 0 ; i < entryCount ; i ++)
			{
				partCount = reader.read();
				totalBytes += (partCount * 7) + 8;
				reader.skip((partCount * 7) + 8);
			}
			reader.close();
			System.gc();
			
			//Extract frame data to buffer
			reader = loader.getClass().getResourceAsStream(fileName);
			// The second pass reopens the stream because the first one consumed it, and then fills
			// a buffer of exactly the measured size.
			dataContent = new byte [totalBytes];
			reader.skip(skipCount);
			shortBuffer[0] = (byte)reader.read();
			shortBuffer[1] = (byte)reader.read();
			entryCount = (short)(((shortBuffer[1]) << 8) | (shortBuffer[0] & 0xff));

			dataContent[0] = shortBuffer[0];
			dataContent[1] = shortBuffer[1];
			// Frame bodies start right after the index table, and each body's start is written
			// into that frame's index entry.
			short bytesRead = (short)((entryCount * 3) + 2);
			for(int i = 0 ; i < entryCount ; i ++)
			{
				partCount = reader.read();
				dataContent[(i * 3) + 2] = (byte)((bytesRead << 8 >> 8) & 0xff);
				dataContent[(i * 3) + 3] = (byte)((bytesRead >> 8) & 0xff);
				dataContent[(i * 3) + 4] = (byte)partCount;
				// readFully copies the parts and the 8-byte trailer directly after the part-count
				// byte that was just read.
				new DataInputStream(reader).readFully(dataContent, bytesRead, (partCount * 7) + 8);
				bytesRead += (partCount * 7) + 8;
			}
			reader.close();
			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println("LoadFrames Err: " + ex.toString() + fileName);
		}
		
		return(dataContent);
	}
	
	//Load actions
	protected static final byte[] loadActions(String fileName)
	{
		byte[] dataContent = null;
		byte[] shortBuffer = new byte [2];
		InputStream reader = null;
		
		try
		{
			//Read data to get total length
			Object loader = new Object();
			reader = loader.getClass().getResourceAsStream(fileName);
			short skipCount = 20;
			reader.skip(skipCount);
			
			//Get total entry count
			shortBuffer[0] = (byte)reader.read();
			shortBuffer[1] = (byte)reader.read();
			short entryCount = (short)((shortBuffer[1] << 8) | (shortBuffer[0] & 0xff));
			
			//Get total length of all actions
			short totalBytes = (short)((entryCount * 8) + 2);
			// Each action in the file has a 20-byte skip, a frame-count byte, 5 kept bytes and 22
			// bytes per frame; the buffer keeps an 8-byte entry plus 12 bytes per frame.
			int actionFrames;
			for(int i = 0 ; i < entryCount ; i ++)
			{
				skipCount = 20;
				reader.skip(skipCount);
				actionFrames = reader.read();
				totalBytes += (actionFrames * 12);
				// Skips the 5 entry bytes and all frame records, which the second pass reads
				// instead.
				skipCount = (short)((actionFrames * 22) + 5);
				reader.skip(skipCount);
			}
			reader.close();
			System.gc();
			
			//Extract action data to buffer
			reader = loader.getClass().getResourceAsStream(fileName);
			dataContent = new byte [totalBytes];
			skipCount = 20;
			reader.skip(skipCount);
			shortBuffer[0] = (byte)reader.read();
			shortBuffer[1] = (byte)reader.read();
			entryCount = (short)(((shortBuffer[1]) << 8) | (shortBuffer[0] & 0xff));
				
			dataContent[0] = shortBuffer[0];
			dataContent[1] = shortBuffer[1];
			
			// Frame records of the first action start just after the entry table, for example at 2
			// + 3 × 8 = 26 when there are 3 actions.
			short bytesRead = (short)((entryCount * 8) + 2);
			short frameCount;
			for(int i = 0 ; i < entryCount ; i ++)
			{
				skipCount = 20;
				reader.skip(skipCount);
				frameCount = (short)reader.read();
				
				dataContent[(i * 8) + 2] = (byte)((bytesRead << 8 >> 8) & 0xff);
				dataContent[(i * 8) + 3] = (byte)((bytesRead >> 8) & 0xff);
				// Fills entry bytes 4 to 8, and byte 9 then holds the frame count.
				new DataInputStream(reader).readFully(dataContent, (i * 8) + 4, 5);
				dataContent[(i * 8) + 9] = (byte)frameCount;
					
				for(int j = 0 ; j < frameCount ; j ++)
				{
					// Out of each 22-byte frame record, the first three bytes are kept, then the
					// second byte of each of the next nine pairs, and the final byte is dropped,
					// which leaves 12 bytes.
					dataContent[bytesRead + (j * 12)] = (byte)reader.read();
					dataContent[bytesRead + (j * 12) + 1] = (byte)reader.read();
					dataContent[bytesRead + (j * 12) + 2] = (byte)reader.read();
					
					reader.read();
					dataContent[bytesRead + (j * 12) + 3] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 4] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 5] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 6] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 7] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 8] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 9] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 10] = (byte)reader.read();
					reader.read();
					dataContent[bytesRead + (j * 12) + 11] =  (byte)reader.read();
					reader.read();
				}
				bytesRead += (frameCount * 12);
			}
			reader.close();
		}
		catch (Exception ex)
		{
			System.out.println("LoadAction Err: " + ex.toString() + fileName);
		}			
		return(dataContent);
	}
	
	//Type rows, the first entry of each row is the type id
	protected static short[][] typeTable;
	/**
	 * Looked up by indexOfTypeId, which gives -1 while this list is null or when the id is absent.
	 */
	private static short[] typeIdList;
	
	protected static final int indexOfTypeId(short typeID)
	{
		int index = -1;
		
		if(typeIdList != null)
		{
			for(int i = 0 ; i < typeIdList.length ; i ++)
			{
				if(typeIdList[i] == typeID)
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}

		//The action specified coding
		private static byte[][] actionCodes;
		//Action index of each part, -1 when the part is not drawn
		private static byte[][][] actionFrameIndices;
		//Specified the frame's sprite type index
		private static byte[][] actionSpriteTypes;
		
		/**
		 * Returns the position of actionCode in the sub-system's code list, or -1 when it is
		 * absent.
		 */
		protected static final int findActionIndex(byte subSystemIndex , byte actionCode)
		{
			int index = -1;
			
			for(int j = 0 ; j < actionCodes[subSystemIndex].length ; j ++)
			{
				if(actionCodes[subSystemIndex][j] == actionCode)
				{
					index = j;
					break;
				}
			}
			
			return index;
		}
		//Paint Action
		protected static final void paintAction(Graphics graphics , byte subSystemID , byte actionIndex , int offsetX , int offsetY , int frameDataIndex , int frameIndex , boolean mirrored)
		{
			short dataIndex;
			short frameOffset;
			
			//Frames to paint.
			for(int j = 0 ; j < actionFrameIndices[subSystemID][actionIndex].length ; j ++)
			{
				// Each j is one layered part of the action, and a part whose index is -1 is not
				// painted.
				if(actionFrameIndices[subSystemID][actionIndex][j] > -1)
				{
					// The sprite type slot of part j selects both the action data and the images
					// for that part.
					byte spriteTypeIndex = actionSpriteTypes[subSystemID][j];
					
					// Reads the frame offset of this part's action, and each frame record within
					// the action takes 12 bytes.
					frameOffset = (short)((actionData[spriteTypeIndex][(actionFrameIndices[subSystemID][actionIndex][j] * 8) + 2] & 0xFF) | actionData[spriteTypeIndex][(actionFrameIndices[subSystemID][actionIndex][j] * 8) + 3] << 8);
					dataIndex = (short)(frameOffset + (frameIndex * 12));
					
					// The first byte of the 12-byte frame record is the frame to paint; a negative
					// byte is turned into 128 to 255 inside paintFrame.
					paintFrame(graphics , offsetX , offsetY , spriteTypeIndex , actionData[spriteTypeIndex][dataIndex] , mirrored);
				}
			}
		}
}
