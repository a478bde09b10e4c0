/*
 * Reads an animation's frames from a binary stream and keeps only their geometry. Each frame reads
 * its layers, builds a transformation matrix for each layer from that layer's image, and takes its
 * own bounding box from the transformed image corners. Animation.load then merges the frame boxes
 * into overall min and max points, a width and a height. Each frame can also store object
 * rectangles, which can be looked up by index. Alpha and offsets are stored and returned but not
 * applied here.
 */
package com.jalrorel.sdk.external.gui;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keeps info about an animation; does not render it.
 */
class Animation {

	public Animation() {
	}

	/**
	 * Stays null until load runs, so every frame accessor throws NullPointerException before then.
	 */
	private AnimationFrame[] frames = null;
	private GUIRect bounds = null;
	protected int offsetX = 0;
	protected int offsetY = 0;
	protected int width = 0;
	protected int height = 0;
	protected int minX = 0;
	protected int minY = 0;
	protected int maxX = 0;
	protected int maxY = 0;
	protected int alpha = 255;

	public void load(final DataInputStream dis, GameImage[] layerImages)
			throws IOException {
		// minX and minY start at MAX_VALUE so the first frame sets them. maxX and maxY start at 0,
		// so a frame lying entirely left of or above 0 leaves them at 0. width and height start at
		// MIN_VALUE so the first frame's size always replaces them.
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = 0;
		width = height = Integer.MIN_VALUE;

		int framesCount = dis.readUnsignedShort();
		frames = new AnimationFrame[framesCount];

		GUIRect frameRect = new GUIRect();

		for (int i = 0; i < framesCount; ++i) {
			frames[i] = new AnimationFrame();
			frames[i].load(dis, layerImages);
			frames[i].getBounds(frameRect);

			// Example: frame 0 at x=10 with w=20 gives minX 10 and width 20. Frame 1 at x=4 with
			// w=10 adds 6 to the width, making 26, and sets minX to 4. The check below then sees
			// 10+4-4=10, which is less than 26, so the union 4..30 keeps width 26.
			if (minX > frameRect.point.x) {
				// This is skipped for frame 0 because width still holds MIN_VALUE there, and the
				// check below sets it anyway.
				if (i > 0) {
					width += minX - frameRect.point.x;
				}
				minX = frameRect.point.x;
			}

			if (minY > frameRect.point.y) {
				if (i > 0) {
					height += minY - frameRect.point.y;
				}
				minY = frameRect.point.y;
			}

			if ((frameRect.point.x + frameRect.size.width) > maxX) {
				maxX = (frameRect.point.x + frameRect.size.width);
			}

			if ((frameRect.point.y + frameRect.size.height) > maxY) {
				maxY = (frameRect.point.y + frameRect.size.height);
			}

			// Width is measured from the running minX; when minX drops, the size found so far is
			// widened by the same amount above.
			if (width < (frameRect.size.width + frameRect.point.x - minX)) {
				width = frameRect.size.width + frameRect.point.x - minX;
			}

			if (height < (frameRect.size.height + frameRect.point.y - minY)) {
				height = frameRect.size.height + frameRect.point.y - minY;
			}
		}

		// Built from the running minimum and the accumulated size, not from maxX and maxY.
		bounds = new GUIRect(minX, minY, width, height);
	}

	public void getObject(int objectIndex, int frameIndex, GUIRect dst) {
		frames[frameIndex].getObject(objectIndex, dst);
	}

	/**
	 * Tries each frame in order and returns the first that answers. A frame with no object table
	 * answers with an all-zero rectangle instead of throwing. A frame whose table is too short
	 * throws, and the loop moves on to the next frame. With no frames, or with no frame that
	 * answers, it throws.
	 */
	public void getObject(int objectIndex, GUIRect dst) {
		for (int i = 0; i < frames.length; i++) {
			try {
				getObject(objectIndex, i, dst);
				return;
			} catch (IndexOutOfBoundsException e) {
			}
		}
		throw new IndexOutOfBoundsException();
	}

	public int getFramesCount() {
		return frames.length;
	}

	public AnimationFrame getFrame(int frameIndex) {
		return frames[frameIndex];
	}

	/**
	 * Borrows a temporary rectangle from the pool and frees it after copying only the size.
	 */
	public void getFrameSize(int frameIndex, final GUISize dst) {
		final GUIRect r = GUIRect.getPool().lock();
		frames[frameIndex].getBounds(r);
		dst.set(r.size);
		GUIRect.getPool().free(r);
	}

	public void getFrameOffset(int frameIndex, final GUIPoint dst) {
		final GUIRect r = GUIRect.getPool().lock();
		frames[frameIndex].getBounds(r);
		dst.set(r.point);
		GUIRect.getPool().free(r);
	}

	public GUIRect getBounds() {
		return bounds;
	}

	/**
	 * Always throws. Animations cannot be copied through this method.
	 */
	public Animation cloneObject() {
		throw new RuntimeException("unsupported");
	}

	public void setAlpha(int alfa) {
		this.alpha = alfa;
	}

	public int getAlfa() {
		return alpha;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void getOffset(GUIPoint point) {
		point.set(offsetX, offsetY);
	}

	public void getMinPoint(GUIPoint point) {
		point.set(minX, minY);
	}

	public void getMaxPoint(GUIPoint point) {
		point.set(maxX, maxY);
	}

	/**
	 * Composes one matrix from a fixed chain of steps. The image is shifted so its centre is at
	 * the origin, then rotated and mirrored according to the transform code. It is shifted back by
	 * tx and ty, then scaled by the layer scale. Finally it is rotated by layer.rotation degrees
	 * around the pivot and moved by the layer offset.
	 */
	public static float[] getTransformationMatrix(AnimationFrameLayer layer,
			GameImage layerImage) {
		GUIPoint scale = new GUIPoint(1, 1);
		float angle = 0;
		int tx, ty;

		// Halves round down, so an odd width of 7 gives 3.
		int halfWidth = layerImage.width >> 1;
		int halfHeight = layerImage.height >> 1;

		switch (layer.transform) {
			// Code 4 has no break, so it mirrors y and then takes code 6's 270° rotation. Both
			// codes re-centre with the half sizes swapped, as 5 and 7 also do for their quarter
			// turns.
			case 4:
				scale = new GUIPoint(1, -1);
			case 6:
				angle = (float) Math.toRadians(270.0f);
				tx = halfHeight;
				ty = halfWidth;
				break;
			case 5:
				angle = (float) Math.toRadians(90.0f);
				tx = halfHeight;
				ty = halfWidth;
				break;
			case 7:
				scale = new GUIPoint(1, -1);
				angle = (float) Math.toRadians(90.0f);
				tx = halfHeight;
				ty = halfWidth;
				break;
			case 3:
				angle = (float) Math.toRadians(180.0f);
				tx = halfWidth;
				ty = halfHeight;
				break;
			case 2:
				scale = new GUIPoint(-1, 1);
				tx = halfWidth;
				ty = halfHeight;
				break;
			// Code 1 falls into the default case, giving an x-mirror plus a 180° turn. The default
			// also covers 0 and any unlisted code, which get no rotation or mirror.
			case 1:
				scale = new GUIPoint(-1, 1);
				angle = (float) Math.toRadians(180.0f);
			default:
				tx = halfWidth;
				ty = halfHeight;
		}

		float matrix[] = Matrix.multiply(Matrix.multiply(
				Matrix.multiply(
						Matrix.multiply(
								Matrix.multiply(
										Matrix.multiply(
												Matrix.multiply(
														Matrix.multiply(
																Matrix.getShiftMatrix(
																		-halfWidth,
																		-halfHeight),
																Matrix.getRotationMatrix(angle)),
														Matrix.getScaleMatrix(
																scale.x,
																scale.y)),
												Matrix.getShiftMatrix(tx, ty)),
										Matrix.getScaleMatrix(layer.scaleX,
												layer.scaleY)),
								Matrix.getShiftMatrix(-layer.pivot.x,
										-layer.pivot.y)),
						Matrix.getRotationMatrix((float) Math
								.toRadians((float) layer.rotation))),
				Matrix.getShiftMatrix(layer.pivot.x, layer.pivot.y)),
				Matrix.getShiftMatrix(layer.offset.x, layer.offset.y));
		return matrix;
	}

	/**
	 * Returns object 0 from the first frame that can supply it, as described for getObject above.
	 */
	public void getTextRect(final GUIRect dst) {
		getObject(0, dst);
	}

	static class AnimationFrame {

		/**
		 * Each object takes 5 shorts. getObject skips element 0 and reads elements 1 to 4 as left,
		 * top, width and height.
		 */
		private static final int ELEMENTS_PER_OBJECT = 5;
		private AnimationFrameLayer[] layers = null;
		private short[] objects = null;
		private final GUIRect bounds = new GUIRect();

		private int drawCountMax = 0;
		private int drawCount = 0;

		public AnimationFrame() {
		}

		public void load(DataInputStream dis, GameImage[] layerImages)
				throws IOException {
			// The fields are read in a fixed order that must match the stream layout exactly.
			drawCountMax = dis.readInt();
			drawCount = 0;

			int layersCount = dis.readShort();
			layers = new AnimationFrameLayer[layersCount];

			int minX = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			int minY = Integer.MAX_VALUE;

			for (int i = 0; i < layersCount; ++i) {
				layers[i] = new AnimationFrameLayer();
				layers[i].offset.x = dis.readShort();
				layers[i].offset.y = dis.readShort();
				layers[i].spriteIndex = dis.readShort();
				layers[i].mask = (short) (dis.readByte() & 0xFF); // short is
				// 16bit
				layers[i].transform = dis.readShort();
				// Scales are stored as percentages, so a stored 150 becomes 1.5.
				layers[i].scaleX = (float) dis.readShort() / 100.f;
				layers[i].scaleY = (float) dis.readShort() / 100.f;
				layers[i].alpha = dis.readShort();
				layers[i].rotation = dis.readShort();
				layers[i].pivot.x = dis.readShort();
				layers[i].pivot.y = dis.readShort();
				layers[i].dx = 0;
				layers[i].dy = 0;

				// Drops the top bit before indexing the images. readShort sign-extends, so a
				// stored 0x8003 arrives negative, and masking with 0x7FFF gives index 3.
				int spriteIndex = layers[i].spriteIndex & 0x7FFF;
				layers[i].matrix = 
						Animation.getTransformationMatrix(layers[i],layerImages[spriteIndex]);
				
				float W = layerImages[spriteIndex].width;
				float H = layerImages[spriteIndex].height;

				// A 3×4 block whose columns are the image corners (0,0), (W,0), (W,H) and (0,H) in
				// homogeneous form. Row 0 holds the x values, row 1 the y values and row 2 ones.
				float[] matrix = new float[3 * 4];
				matrix[0] = 0.f;
				matrix[1] = W;
				matrix[2] = W;
				matrix[3] = 0.f;

				matrix[4] = 0.f;
				matrix[5] = 0.f;
				matrix[6] = H;
				matrix[7] = H;

				matrix[8] = 1.f;
				matrix[9] = 1.f;
				matrix[10] = 1.f;
				matrix[11] = 1.f;

				matrix = Matrix.multiply(matrix, layers[i].matrix);

				// Reads the product with the same layout and truncates each corner to int. The box
				// grows over the corners of all layers in the frame.
				for (int j = 0; j < 4; ++j) {

					if (minX > (int) matrix[j]) {
						minX = (int) matrix[j];
					}

					if (minY > (int) matrix[(4 * 1) + j]) {
						minY = (int) matrix[(4 * 1) + j];
					}

					if (maxX < (int) matrix[j]) {
						maxX = (int) matrix[j];
					}

					if (maxY < (int) matrix[(4 * 1) + j]) {
						maxY = (int) matrix[(4 * 1) + j];
					}
				}

				if (layers[i].rotation != 0)
					maxX = (maxX * 1);
			}

			bounds.set(minX, minY, maxX - minX, maxY - minY);

			// readByte is signed. A count of 0 or less leaves objects null, so getObject returns
			// an empty rectangle and getObjectCount returns 0.
			int objectCount = dis.readByte();
			if (objectCount > 0) {
				objects = new short[objectCount * ELEMENTS_PER_OBJECT];
				for (int i = 0; i < objects.length; ++i) {
					objects[i] = dis.readShort();
				}
			}
		}

		public AnimationFrameLayer getLayer(final int index) {
			return (layers == null ? null : layers[index]);
		}

		public int getLayerCount() {
			return (layers == null ? 0 : layers.length);
		}

		/**
		 * There is no range check. An index past the table throws ArrayIndexOutOfBoundsException,
		 * which Animation.getObject catches so it can try the next frame.
		 */
		public void getObject(int objectIndex, GUIRect dst) {
			if (objects == null) {
				dst.set(0, 0, 0, 0);
			} else {
				objectIndex *= ELEMENTS_PER_OBJECT;

				dst.set(objects[objectIndex + 1], // left
						objects[objectIndex + 2], // top
						objects[objectIndex + 3], // w
						objects[objectIndex + 4] // h
				);
			}
		}

		public int getObjectCount() {
			if (objects == null) {
				return 0;
			}
			return objects.length / ELEMENTS_PER_OBJECT;
		}

		public void getBounds(final GUIRect dst) {
			dst.set(bounds);
		}

		/**
		 * The maximum comes from the stream and the count is reset to 0 by load. Both are only
		 * stored and returned here.
		 */
		public int getDrawCountMax() {
			return drawCountMax;
		}

		public int getDrawCount() {
			return drawCount;
		}

		public void setDrawCount(int count) {
			drawCount = count;
		}

	}

	/**
	 * A plain holder filled by AnimationFrame.load. The matrix is set there from
	 * getTransformationMatrix.
	 */
	static class AnimationFrameLayer {

		public final GUIPoint offset = new GUIPoint();
		public int transform = 0;
		public int spriteIndex = 0;
		public short mask = 0;
		public float scaleX = 0.f;
		public float scaleY = 0.f;
		public int alpha = 0;
		public int rotation = 0;
		public final GUIPoint pivot = new GUIPoint();
		public int dx = 0;
		public int dy = 0;
		public float[] matrix = null;

	}
}
