/*
 * Holds one node of a gesture grid: its bounding box, the centre derived from it, a position
 * index, a state and an ImageView. setState records the state and swaps the view's background to
 * match. equals and hashCode compare the box edges and the view only, so two nodes differing just
 * in index or state count as equal.
 */
package com.velviria.tairan.gesture;

import android.widget.ImageView;

import com.velviria.tairan.R;

/**
 * 节点类
 */
public class GestureNode {
	private int leftX;// 左边浪标点
	private int rightX;// 右边浪标点
	private int topY;// 上边浪标点
	private int bottomY;// 下边浪标点
	private ImageView view;// 节点图片
	private int centerX;// 图片中心X
	private int centerY;// 图片中心y

	private int index;
	private int state;

	public int getLeftX() {
		return leftX;
	}

	public void setState(int state) {
		this.state = state;

		// Only 0, 1 and 2 change the background (normal, pressed, wrong); any other value is
		// stored but leaves the image unchanged.
		switch (state) {
		case 0:
			view.setBackgroundResource(R.drawable.gesture_node_normal);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.gesture_node_pressed);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.gesture_node_wrong);
			break;
		}

	}

	public int getRightX() {
		return rightX;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public GestureNode(int leftX, int rightX, int topY, int bottomY,
			ImageView view, int index) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.view = view;
		// Integer division truncates: left 10 and right 25 give a centre of 17.
		this.centerX = (leftX + rightX) / 2;
		this.centerY = (topY + bottomY) / 2;
		this.index =index;

	}

	@Override
	public String toString() {
		// Leaves out the view, index and state.
		return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY=" + topY
				+ ", bottomY=" + bottomY + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bottomY;
		// A null view hashes as 0, which matches equals treating two null views as equal.
		result = prime * result + ((view == null) ? 0 : view.hashCode());
		result = prime * result + leftX;
		result = prime * result + rightX;
		result = prime * result + topY;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GestureNode other = (GestureNode) obj;
		if (bottomY != other.bottomY)
			return false;
		if (view == null) {
			if (other.view != null)
				return false;
		} else if (!view.equals(other.view))
			return false;
		if (leftX != other.leftX)
			return false;
		if (rightX != other.rightX)
			return false;
		if (topY != other.topY)
			return false;
		return true;
	}

	public int getState() {
		return state;
	}

	public int getIndex() {
		return index;
	}

}
