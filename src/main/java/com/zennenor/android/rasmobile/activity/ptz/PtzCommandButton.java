package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * One direction key of the PTZ pad, drawn as an arrow. Commands 0..7 are up, down, left, right,
 * up-left, up-right, down-left and down-right.
 */
public class PtzCommandButton extends View {
	private static final String TAG = PtzCommandButton.class.getSimpleName();

	/** Arrow direction of each command as x, y steps. */
	private static final int[][] DIRECTIONS = {
		{ 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 },
		{ -1, -1 }, { 1, -1 }, { -1, 1 }, { 1, 1 },
	};

	private final int ptzCommand;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PtzCommandButton(final Context context, final int ptzCommand) {
		super(context);
		this.ptzCommand = ptzCommand;
		paint.setStyle(Paint.Style.FILL);
		setClickable(true);
		setLongClickable(true);
	}

	public int getPtzCommand() {
		return ptzCommand;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final float cx = getWidth() / 2.0f;
		final float cy = getHeight() / 2.0f;
		final float r = Math.min(cx, cy) * 0.6f;
		final int[] d = DIRECTIONS[ptzCommand];
		// The tip points along the direction; the base is square to it.
		final double angle = Math.atan2(d[1], d[0]);
		final Path arrow = new Path();
		arrow.moveTo(cx + (float) (Math.cos(angle) * r), cy + (float) (Math.sin(angle) * r));
		arrow.lineTo(cx + (float) (Math.cos(angle + 2.5) * r), cy + (float) (Math.sin(angle + 2.5) * r));
		arrow.lineTo(cx + (float) (Math.cos(angle - 2.5) * r), cy + (float) (Math.sin(angle - 2.5) * r));
		arrow.close();
		paint.setColor(isPressed() ? Color.YELLOW : Color.argb(200, 255, 255, 255));
		canvas.drawPath(arrow, paint);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
