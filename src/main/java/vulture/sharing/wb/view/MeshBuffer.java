/*
 * Fixed-size staging arrays for one batch of colored vertices and indices, copied later into NIO
 * buffers. Callers append positions, colors and indices through the add methods, numbering indices
 * from zero within this batch. flushTo then rebases those indices onto the vertices already in the
 * target buffer and copies everything across. Capacity comes from the line count given at
 * construction; the cursors only advance, and nothing here rewinds them.
 */
package vulture.sharing.wb.view;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshBuffer {
	private float[] positions;
	private float[] colors;
	private int positionCursor = 0;
	private int colorCursor = 0;

	private short[] indices;
	private short[] offsetIndices;
	private int indexCursor = 0;

	private float lineWidth = 1.0f;

	public MeshBuffer(int lineCount, float width) {
		// This leaves room for eight extra lines. For example, lineCount 2 gives 10 lines, 100
		// vertices (300 position floats and 400 color floats) and 240 indices.
		int maxLineCount = lineCount + 8;

		// each vertex has 3 position floats (x,y,z) and 4 color floats.
		int maxVertexCount = maxLineCount * 10;
		positions = new float[maxVertexCount * 3];
		colors = new float[maxVertexCount * 4];

		int maxIndexCount = maxLineCount * 24;
		indices = new short[maxIndexCount];
		offsetIndices = new short[maxIndexCount];

		positionCursor = 0;
		colorCursor = 0;
		indexCursor = 0;

		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * z is always 0, so every vertex lies in one plane.
	 */
	public void addPosition(Vec2f pos) {
		positions[positionCursor++] = pos.x;
		positions[positionCursor++] = pos.y;
		positions[positionCursor++] = 0;
	}

	public void addColor(float[] color) {
		colors[colorCursor++] = color[0];
		colors[colorCursor++] = color[1];
		colors[colorCursor++] = color[2];
		colors[colorCursor++] = color[3];
	}

	public void addIndex(short index) {
		indices[indexCursor++] = index;
	}

	public void flushTo(FloatBuffer vertices, FloatBuffer colors, ShortBuffer indices) {
		// index offset: number of vertices already in the buffer (3 floats each).
		short offset = (short) (vertices.position() / 3);
		for (int i = 0; i < indexCursor; i++) {
			offsetIndices[i] = (short) (this.indices[i] + offset);
		}

		vertices.put(positions, 0, positionCursor);
		colors.put(this.colors, 0, colorCursor);
		indices.put(offsetIndices, 0, indexCursor);
	}
}
