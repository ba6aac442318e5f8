/*
 * Draws the drawable as a circle. The image is scaled to cover the padded content box and centered
 * there, then painted through a bitmap shader onto a circle whose diameter is the box's shorter
 * side. Drawables that are not bitmaps are first rendered into a new bitmap. With no image or no
 * room, drawing falls back to ImageView.
 */
package com.dramelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片按 centerCrop 缩放后裁成圆形.
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused for every draw; its shader is replaced on each onDraw.
	 */
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Maps bitmap pixels to view coordinates. The scale is set first and the translate is applied
	 * after it, so dx and dy are in already-scaled view pixels.
	 */
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable or a zero-size content box, ImageView draws as usual, which also avoids
		// scaling into an empty box.
		if (bitmap == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// centerCrop
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Example: a 200x100 bitmap in a 100x100 box gives scale max(0.5, 1.0) = 1.0, so the image
		// is 200 wide and dx = paddingLeft - 50, cropping 50 px from each side.
		float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
		float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		// The radius comes from the shorter side so the circle stays inside the padded box; a
		// non-square box leaves empty bands on its longer side.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
	}

	/**
	 * Bitmap drawables give their bitmap directly. Any other drawable is rasterized into a newly
	 * allocated bitmap on every call, so on every draw.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size, such as colors, report -1; the view size is used
		// instead, with at least 1x1 so createBitmap gets positive dimensions.
		if (w <= 0 || h <= 0) {
			w = Math.max(1, getWidth());
			h = Math.max(1, getHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
