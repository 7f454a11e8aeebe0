/*
 * Drawable that fills two team-coloured shapes split by a diagonal from 61% of the right edge at
 * the top to 39% at the bottom. Paths are rebuilt only when bounds change, and draw just paints
 * the cached paths, so nothing shows until bounds are set.
 */
package com.dordelor.ads.winnerpoll;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WinnerPollBgDrawable extends Drawable {

	@Override
	protected void onBoundsChange(@NonNull Rect bounds) {
		super.onBoundsChange(bounds);
		// The fractions in buildPaths scale bounds.right, not the width, so they match the width
		// only when left is 0; bounds 0..200 put the diagonal at x=122 on top and x=78 at the
		// bottom.
		this.bounds.set(bounds);
		buildPaths();
	}

	private final Paint basePaint = new Paint();
	private final Paint team1Paint = new Paint();
	private final Paint team2Paint = new Paint();
	private final RectF bounds = new RectF();
	private final Path team1Path = new Path();
	private final Path team2Path = new Path();

	private int team1color;
	private int team2color;

	public WinnerPollBgDrawable(int color1, int color2) {
		this.team1color = color1;
		this.team2color = color2;

		team1Paint.setColor(team1color);
		team1Paint.setStyle(Paint.Style.FILL);
		team1Paint.setAntiAlias(true);

		team2Paint.setColor(team2color);
		team2Paint.setStyle(Paint.Style.FILL);
		team2Paint.setAntiAlias(true);
	}

	private void buildPaths() {

		team1Path.reset();
		team1Path.moveTo(bounds.left, bounds.top);
		team1Path.lineTo(bounds.left, bounds.bottom);
		team1Path.lineTo(bounds.right * .39f, bounds.bottom);
		team1Path.lineTo(bounds.right * .61f, bounds.top);

		team2Path.reset();
		team2Path.moveTo(bounds.right, bounds.top);
		team2Path.lineTo(bounds.right * .61f, bounds.top);
		team2Path.lineTo(bounds.right * .39f, bounds.bottom);
		team2Path.lineTo(bounds.right, bounds.bottom);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		canvas.drawPath(team1Path,team1Paint);
		canvas.drawPath(team2Path,team2Paint);
	}

	/**
	 * Alpha and colour filters are ignored; the paints keep the colours from the constructor.
	 */
	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}
}
