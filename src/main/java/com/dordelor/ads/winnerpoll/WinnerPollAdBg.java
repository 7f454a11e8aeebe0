/*
 * Layout that paints two team-coloured fills over its children, split by a diagonal running from
 * 60% of the width at the top to 40% at the bottom, then outlines its whole area. Changing either
 * colour, or a layout change, posts an invalidate so dispatchDraw rebuilds the paths from the
 * current canvas size.
 */
package com.dordelor.ads.winnerpoll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

public class WinnerPollAdBg  extends RelativeLayout {
	private Paint team1Paint = new Paint();
	private Paint team2Paint = new Paint();
	private Paint strokePaint = new Paint();
	private RectF bounds = new RectF();
	private Path team1Path = new Path();
	private Path team2Path = new Path();

	private int team1color;
	private int team2color;
	private boolean dirty;

	public void markDirty() {
		dirty = true;
		postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the fills and outline cover them.
		super.dispatchDraw(canvas);
		team1Paint.setColor(team1color);
		team1Paint.setStyle(Paint.Style.FILL);
		team1Paint.setAntiAlias(true);

		team2Paint.setColor(team2color);
		team2Paint.setStyle(Paint.Style.FILL);
		team2Paint.setAntiAlias(true);

		strokePaint.setColor(Color.parseColor("#3f48cc"));
		strokePaint.setStyle(Paint.Style.STROKE);
		// A stroke width of 0 draws a one-pixel hairline regardless of canvas scale.
		strokePaint.setStrokeWidth(0);
		strokePaint.setAntiAlias(true);

		float width = canvas.getWidth();
		float height = canvas.getHeight();

		bounds.set(0, 0, width, height);

		team1Path.reset();
		team1Path.moveTo(bounds.left, bounds.top);
		team1Path.lineTo(bounds.left, bounds.bottom);
		// With width 1000 the left shape is (0,0), (0,h), (400,h), (600,0); filling closes the
		// path back to the start.
		team1Path.lineTo(bounds.right * .4f, bounds.bottom);
		team1Path.lineTo(bounds.right * .6f, bounds.top);

		team2Path.reset();
		team2Path.moveTo(bounds.right, bounds.top);
		// The right shape shares the same diagonal, (600,0) to (400,h), so the two fills meet
		// without a gap.
		team2Path.lineTo(bounds.right * .6f, bounds.top);
		team2Path.lineTo(bounds.right * .4f, bounds.bottom);
		team2Path.lineTo(bounds.right, bounds.bottom);

		canvas.drawPath(team1Path,team1Paint);
		canvas.drawPath(team2Path,team2Paint);
		canvas.drawRoundRect(bounds, 0, 0, strokePaint);
	}

	public int getTeam1color() {
		return team1color;
	}

	public int getTeam2color() {
		return team2color;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a changed size or position forces a redraw.
		if(changed) {
			markDirty();
		}
	}

	/**
	 * Ignored, so resource backgrounds never apply; Drawable and colour backgrounds still pass
	 * through.
	 */
	@Override
	public void setBackgroundResource(int resid) {

	}

	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	public void setTeam1color(int team1color) {
		this.team1color = team1color;
		markDirty();
	}

	public void setTeam2color(int team2color) {
		this.team2color = team2color;
		markDirty();
	}

	protected WinnerPollAdBg() {
		super(null);
	}

}
