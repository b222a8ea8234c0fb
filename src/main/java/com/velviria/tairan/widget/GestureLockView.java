package com.velviria.tairan.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velviria.tairan.gesture.GestureNode;
import com.velviria.tairan.screen.ScreenUtils;

/**
 * 手势密码九宫格
 */
public class GestureLockView extends ViewGroup {
	private static final int COLOR_LINE = 0xFF2B8CE8;// 连线颜色
	private static final int COLOR_WRONG = 0xFFFF5A5A;// 错误连线颜色

	private boolean verify;// 是否为校验模式
	private String storedPath;// 已保存的密码
	private GestureCallbacks.Listener listener;

	private int size;// 九宫格边长
	private List<GestureNode> nodes = new ArrayList<GestureNode>();// 全部节点
	private List<GestureNode> litNodes = new ArrayList<GestureNode>();// 已连接的节点
	private StringBuilder path = new StringBuilder();
	private Paint linePaint;
	private float touchX;
	private float touchY;
	private boolean drawing = false;// 手指正在绘制
	private boolean finished = false;// 本次绘制已结束, 等待重置
	private boolean wrong = false;

	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			clearPattern();
		}
	};

	public GestureLockView(Context context, boolean verify, String storedPath,
			GestureCallbacks.Listener listener) {
		super(context);
		this.verify = verify;
		this.storedPath = storedPath;
		this.listener = listener;
		float density = getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeWidth(3 * density);
		linePaint.setColor(COLOR_LINE);
	}

	/**
	 * 生成 3x3 节点并把自己加入到 parent 中
	 */
	public void setParentView(ViewGroup parent) {
		size = ScreenUtils.getScreenSize(getContext())[0];
		int cell = size / 3;
		int padding = cell / 6;// 节点图片比格子略小, 居中
		removeAllViews();
		nodes.clear();
		for (int i = 0; i < 9; i++) {
			int row = i / 3;
			int col = i % 3;
			ImageView image = new ImageView(getContext());
			addView(image);
			int leftX = col * cell + padding;
			int topY = row * cell + padding;
			int rightX = col * cell + cell - padding;
			int bottomY = row * cell + cell - padding;
			GestureNode node = new GestureNode(leftX, rightX, topY, bottomY, image, i + 1);
			node.setState(0);
			nodes.add(node);
		}
		parent.addView(this, new ViewGroup.LayoutParams(size, size));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int side = size > 0 ? size : getDefaultSize(0, widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			GestureNode node = nodes.get(i);
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(node.getRightX() - node.getLeftX(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(node.getBottomY() - node.getTopY(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (GestureNode node : nodes) {
			int i = node.getIndex() - 1;
			if (i < getChildCount()) {
				getChildAt(i).layout(node.getLeftX(), node.getTopY(), node.getRightX(), node.getBottomY());
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 先画连线, 再画节点, 节点盖在线上
		linePaint.setColor(wrong ? COLOR_WRONG : COLOR_LINE);
		for (int i = 1; i < litNodes.size(); i++) {
			GestureNode a = litNodes.get(i - 1);
			GestureNode b = litNodes.get(i);
			canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), linePaint);
		}
		if (drawing && !litNodes.isEmpty()) {
			GestureNode last = litNodes.get(litNodes.size() - 1);
			canvas.drawLine(last.getCenterX(), last.getCenterY(), touchX, touchY, linePaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (finished) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			drawing = true;
			touchX = event.getX();
			touchY = event.getY();
			GestureNode node = findNode((int) touchX, (int) touchY);
			if (node != null && node.getState() != 1) {
				node.setState(1);
				litNodes.add(node);
				path.append(node.getIndex());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			invalidate();
			if (litNodes.isEmpty()) {
				break;
			}
			// 先标记结束, 回调里可以直接 resetPattern(0)
			finished = true;
			String result = path.toString();
			if (verify) {
				if (result.equals(storedPath)) {
					listener.onSuccess();
				} else {
					wrong = true;
					for (GestureNode n : litNodes) {
						n.setState(2);
					}
					listener.onError();
				}
			} else {
				listener.onComplete(result);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// 被打断, 丢弃本次绘制
			clearPattern();
			break;
		}
		return true;
	}

	/**
	 * 延迟 delayMs 毫秒后清除手势, 重新接受绘制; 0 表示立即清除
	 */
	public void resetPattern(long delayMs) {
		handler.removeCallbacks(resetTask);
		if (delayMs <= 0) {
			clearPattern();
		} else {
			handler.postDelayed(resetTask, delayMs);
		}
	}

	private void clearPattern() {
		path.setLength(0);
		litNodes.clear();
		for (GestureNode node : nodes) {
			node.setState(0);
		}
		wrong = false;
		drawing = false;
		finished = false;
		invalidate();
	}

	// 找到点所在的节点, 没有则返回 null
	private GestureNode findNode(int x, int y) {
		for (GestureNode node : nodes) {
			if (x >= node.getLeftX() && x < node.getRightX()
					&& y >= node.getTopY() && y < node.getBottomY()) {
				return node;
			}
		}
		return null;
	}
}
