/*
 * Bitmap helpers built around an on-disk cache directory: shrinking, rotation, circular cropping,
 * and loading a URL's image from the cache or the network. scaleDown caps the encoded size,
 * samples the decode toward a 480x800 box, and then passes the result to compressToLimitKb for a
 * 100 KB quality pass. loadBitmap names cache files by URL-encoding the URL; saveToDisk writes
 * that name under CACHE_DIR, and isCached checks the same path. saveBitmapFile writes a scaleDown
 * result as JPEG to a path the caller chooses.
 */
package com.dramelor.im.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.StatFs;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.dramelor.common.util.UIUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

public class ImageCache {
	public static final String CACHE_DIR = "/sdcard/hypers";
	/**
	 * saveToDisk compares this against getAvailableSpaceMb and skips caching when fewer megabytes
	 * are free.
	 */
	private static int minFreeMb = 1; // No less than minimum Sdcard space(M)
	private static int BYTES_PER_MB = 1024 * 1024;

	/**
	 * 图片等比例缩放和质量压缩
	 * 
	 * @param bitmap
	 *            目标bitmap
	 */
	public static Bitmap scaleDown(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 输出到指定的位置
		
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 将读取的图片输出,格式jpeg,质量100
		// The check is in whole kilobytes, so the quality-50 re-encode begins at 1025 KB of JPEG
		// data.
		if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset(); // 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight, so
		// bitmap holds null until the second decode.
		bitmap = BitmapFactoryInstrumentation.decodeStream(is, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Only the longer side counts and the ratio is truncated: 1920x1080 gives 1920/480 = 4,
		// decoded at about 480x270. Square images are sampled by width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			// Example: a 1080x1920 portrait gives 1920/800 = 2.4, truncated to 2, and decodes at
			// about 540x960.
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		is = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactoryInstrumentation.decodeStream(is, null, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return compressToLimitKb(bitmap);
	}

	/**
	 * 质量压缩
	 * 
	 * @param image
	 *            目标bitmap对象
	 */
	public static Bitmap compressToLimitKb(Bitmap image) {
		// The loop's first pass re-encodes at 100 again, then tries 90, 80 and so on down to 0. It
		// stops once the data is at most 100 KB by integer division, that is, under 103424 bytes.
		// The returned bitmap is decoded from those bytes and keeps the input's dimensions.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
			baos.reset();// 重置baos即清空baos
			// 第一个参数 ：图片格式 第二个参数： 图片质量，100为最高，0为最差 第三个参数：保存压缩后的数据的流
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		image = BitmapFactoryInstrumentation.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return image;
	}

	/**
	 * 图片旋转
	 * 
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// The angle is in degrees, and the new bitmap is sized to the rotated image's bounding
		// box, so a 90-degree turn of 200x100 gives 100x200.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 把图片变成圆形
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @return 圆形图片
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		// The output keeps the input size, and only a centered circle with the shorter side as its
		// diameter is opaque. Example: 200x100 gives side 100, rect (50, 0, 150, 100) and radius
		// 50.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int side = (width > height ? height : width);// 确定裁剪的尺寸
		Paint paint = new Paint();
		paint.setColor(UIUtils.getColor(android.R.color.white));
		Rect rect = new Rect((width - side) / 2, (height - side) / 2,
				(width - side) / 2 + side, (height - side) / 2 + side);
		RectF rectF = new RectF(rect);
		float roundPx = side / 2;
		paint.setAntiAlias(true);// 锯齿消除
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the white circle was drawn, and everything
		// outside stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect src = rect;
		final Rect dst = src;
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	public static void saveToDisk(Bitmap bitmap, String filename, int quality) {
		// 空间不够时不缓存图片
		if (minFreeMb > getAvailableSpaceMb()) {
			return;
		}
		// 判断内存卡是否可用
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return;
		}
		// 若目录不存在就创建目录
		File dirs = new File(CACHE_DIR);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}

		File file = new File(CACHE_DIR + '/' + filename);
		try {
			file.createNewFile();

			OutputStream outStream = new FileOutputStream(file);
			// PNG ignores the quality argument, so the cached file is lossless whatever quality is
			// passed.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, outStream);

			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load a bitmap from url on disk or network
	 * 
	 * @param url
	 *            Note url can't be empty
	 * @return the bitmap, or null if it could not be loaded
	 */
	public static Bitmap loadBitmap(String url, int quality) {
		if (url == null) {
			return null;
		}

		Bitmap bitmap = null;
		// The encoded URL becomes the cache file name, so each distinct URL maps to one file
		// directly under CACHE_DIR.
		String name = URLEncoder.encode(url); // filename

		// isCached prepends CACHE_DIR itself
		if (isCached("/" + name)) {
			bitmap = BitmapFactoryInstrumentation.decodeFile(CACHE_DIR + '/'
					+ name);

		} else {
			try {
				URL urlObj = new URL(url);
				InputStream reader = urlObj.openStream();
				bitmap = BitmapFactoryInstrumentation.decodeStream(reader);
				if (bitmap != null) {
					// Only a successfully decoded network image is cached; a null decode returns
					// null without saving.
					saveToDisk(bitmap, name, quality);
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();

				return null;
			}
		}
		return bitmap;
	}

	/**
	 *
	 * function: 判断是否缓存 param: String url return : boolean
	 */
	public static boolean isCached(String url) {
		File file = new File(CACHE_DIR + url);
		return file.exists();
	}

	/**
	 * Get how much available space left on sdcard.
	 * 
	 * @return int The number of M
	 */
	private static int getAvailableSpaceMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());

		// Converting to double before multiplying keeps the byte count from overflowing int:
		// 2,000,000 blocks of 4096 bytes is about 8.2e9 bytes, which gives 7812 MB.
		double availBlocks = (double) stat.getAvailableBlocks();
		return (int) (stat.getBlockSize() * availBlocks / BYTES_PER_MB);
	}
	
	/**
	 * filePath and fileName are joined with no separator, so filePath needs a trailing one. An
	 * existing file counts as success and is left as it is. A newly created file is deleted in
	 * finally unless the scaled JPEG was written, and a null src counts as not written.
	 */
	public static boolean saveBitmapFile(Bitmap src, String filePath, String fileName, boolean needReleaseSrc) {
		BufferedOutputStream bos = null;
		Bitmap tmpSrc = null;
		File created = null;
		try {
			File file=new File(filePath + fileName);
			
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			if (file.createNewFile()) {
				created = file;
				if (src != null) {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					tmpSrc = scaleDown(src);
					boolean rst =  tmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					if (rst) {
						bos.flush();
						bos.close();
						
						if (needReleaseSrc) {
							if (!src.isRecycled()) {
								src.recycle();
							}
						}
						
						if (!tmpSrc.isRecycled()) {
							tmpSrc.recycle();
						}
						// Clearing created stops the finally block from deleting the file just
						// written.
						created = null;
						
						return true;
					}
				}
			} else {
				// 文件已存在
				return true;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (bos!=null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (created != null) {
				created.delete();
			}
		}
		return false;
	}
}
