package com.pelraren.speedtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A half-dial speed gauge from 0 to the maximum speed: coloured range arcs, major ticks labelled
 * through the LabelConverter, minor ticks between them, and a needle at the current speed. Every
 * setter redraws the dial.
 */
public class SpeedometerView extends View {

	/**
	 * Gives the label drawn at a major tick.
	 */
	public interface LabelConverter {
		String getLabelFor(double progress, double maxProgress);
	}

	private double maxSpeed = 100;
	private double speed = 0;
	private double majorTickStep = 20;
	private int minorTicks = 1;
	private LabelConverter labelConverter;
	private ArrayList<ColoredRange> ranges = new ArrayList<ColoredRange>();

	private Paint rangePaint, tickPaint, textPaint, needlePaint;
	private RectF oval = new RectF();

	public SpeedometerView(Context context) {
		super(context);
		init();
	}

	public SpeedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpeedometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rangePaint.setStyle(Paint.Style.STROKE);

		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setColor(Color.DKGRAY);
		tickPaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);

		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setColor(Color.RED);
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public void setLabelConverter(LabelConverter labelConverter) {
		this.labelConverter = labelConverter;
		invalidate();
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
		if (speed > maxSpeed) {
			speed = maxSpeed;
		}
		invalidate();
	}

	public void setMajorTickStep(double majorTickStep) {
		this.majorTickStep = majorTickStep;
		invalidate();
	}

	public void setMinorTicks(int minorTicks) {
		this.minorTicks = minorTicks;
		invalidate();
	}

	public void addColoredRange(double begin, double end, int color) {
		ranges.add(new ColoredRange(begin, end, color));
		invalidate();
	}

	/**
	 * The speed is held to 0..maxSpeed, so a faster line leaves the needle at the end of the dial.
	 */
	public void setSpeed(double speed) {
		if (speed < 0) {
			speed = 0;
		} else if (speed > maxSpeed) {
			speed = maxSpeed;
		}
		this.speed = speed;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact height the dial takes half its width, plus room for the needle's hub.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = width / 2 + width / 10 + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(wanted, height);
			} else {
				height = wanted;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(width / 2, height * 10 / 12);
		if (radius <= 0 || maxSpeed <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + radius;

		// Coloured ranges, as a band along the outer edge.
		float band = radius / 12;
		rangePaint.setStrokeWidth(band);
		oval.set(cx - radius + band / 2, cy - radius + band / 2, cx + radius - band / 2, cy + radius - band / 2);
		for (ColoredRange range : ranges) {
			double begin = Math.max(0, Math.min(range.begin, maxSpeed));
			double end = Math.max(0, Math.min(range.end, maxSpeed));
			rangePaint.setColor(range.color);
			canvas.drawArc(oval, angleFor(begin), (float) ((end - begin) / maxSpeed * 180), false, rangePaint);
		}

		// Major ticks with their labels, and the minor ticks after each of them.
		tickPaint.setStrokeWidth(radius / 60);
		textPaint.setTextSize(radius / 9);
		if (majorTickStep > 0) {
			for (double value = 0; value <= maxSpeed; value += majorTickStep) {
				drawTick(canvas, cx, cy, radius, value, radius / 6);
				String label = labelConverter != null ? labelConverter.getLabelFor(value, maxSpeed)
						: String.valueOf((int) Math.round(value));
				double angle = Math.toRadians(angleFor(value));
				float labelRadius = radius * 0.70f;
				canvas.drawText(label, cx + (float) Math.cos(angle) * labelRadius,
						cy + (float) Math.sin(angle) * labelRadius + textPaint.getTextSize() / 3, textPaint);
				double minorStep = majorTickStep / (minorTicks + 1);
				for (int i = 1; i <= minorTicks; i++) {
					double minor = value + minorStep * i;
					if (minor > maxSpeed) {
						break;
					}
					drawTick(canvas, cx, cy, radius, minor, radius / 12);
				}
			}
		}

		// The needle, from the hub to just inside the ticks.
		double angle = Math.toRadians(angleFor(speed));
		needlePaint.setStrokeWidth(radius / 40);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.8f,
				cy + (float) Math.sin(angle) * radius * 0.8f, needlePaint);
		canvas.drawCircle(cx, cy, radius / 15, needlePaint);
	}

	/**
	 * 0 sits at the left end (180 degrees) and maxSpeed at the right end (360 degrees), across the top.
	 */
	private float angleFor(double value) {
		return (float) (180 + value / maxSpeed * 180);
	}

	private void drawTick(Canvas canvas, float cx, float cy, float radius, double value, float length) {
		double angle = Math.toRadians(angleFor(value));
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * (radius - length), cy + sin * (radius - length), tickPaint);
	}

	private static class ColoredRange {
		double begin, end;
		int color;

		ColoredRange(double begin, double end, int color) {
			this.begin = begin;
			this.end = end;
			this.color = color;
		}
	}
}
