/*
 * Rotates another LuminanceSource a quarter turn by copying all its pixels once, in the
 * constructor, into a byte array with width and height swapped. getRow and getMatrix then answer
 * from that copy, without going back to the wrapped source.
 */
package com.cz.zxingactivity;

import com.google.zxing.LuminanceSource;

/**
 * This LuminanceSource wraps another and rotates it 90 degrees.
 */
public class RotatedLuminanceSource extends LuminanceSource {
  private byte[] mMatrix;
  
  public RotatedLuminanceSource(LuminanceSource source, boolean rotateClockwise) {
	super(source.getHeight(), source.getWidth());
	int width = getWidth();
	int height = getHeight();
	mMatrix = new byte[width*height];
	
	// each source row becomes one column of the rotated matrix
	for (int y = 0; y < source.getHeight(); y++) {
		byte[] row = source.getRow(rotateClockwise ? (source.getHeight()-1-y):y, null);
		// When clockwise, i starts at the top of column y and moves down one rotated row per
		// pixel; otherwise it starts at the bottom and moves up. Example: for a source 2 wide and
		// 3 tall, clockwise pass y=0 reads source row 2 into indices 0 and 3.
		int i = rotateClockwise?y:(height-1)*width+y;
		
		for (int j = 0; j < height; j++, i += rotateClockwise?width:-width) {
			mMatrix[i] = row[j];
		}
	}
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
	if (row == null || row.length < getWidth()) {
		row = new byte[getWidth()];
    }
	// Row y of the rotated matrix starts at y*getWidth(). A caller's buffer longer than the width
	// keeps its extra bytes untouched.
	System.arraycopy(mMatrix, y*getWidth(), row, 0, getWidth());
	
	return row;
  }
  
  @Override
  public byte[] getMatrix() {
    // Returns the internal array itself, so writes into it change what later getRow calls return.
    return mMatrix;
  }
}
