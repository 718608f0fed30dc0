/*
 * Slot whose images come from one frame set of the atlas. After the base fields, a byte selects
 * atlas.frameSets, and getImage returns bitmaps from that set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ShopSlot extends Slot {
	private FrameSet frames;

	private int frameIndex;

	@Override
	public final Image getImage(int index) {
		return frames.getBitmap(index);
	}

	public final void readFrom(DataInputStream in, Atlas atlas)
			throws IOException {
		super.readFrom(in, atlas);
		frameIndex = in.readByte();
		frames = atlas.frameSets[frameIndex];
	}
}
