/*
 * Shrinks bitmaps in two ways. One re-encodes as JPEG at falling quality until the bytes fit a
 * kilobyte budget. The other decodes with an integer sample size chosen from the source's bounds.
 * The three decodeSampled methods share one pattern: decode the bounds only, pass the filled
 * Options to calculateInSampleSize, then decode again with the same Options object so the chosen
 * sample size takes effect.
 */
package com.dramelor.im.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    // 质量压缩法
    public static Bitmap compressToSize(Bitmap bitmap, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 50;
        // Size is compared in whole kilobytes by integer division, so with size 1 anything under
        // 2048 bytes passes. Retries continue below this first pass at 50, dropping by 10, and
        // stop after quality 0.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos); // 先以质量50压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > size && options > 0) { 
            baos.reset();
            options -= 10; 
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The decoded bitmap keeps the source's pixel dimensions and only the JPEG quality loss
        // carries over, so the size budget limits the encoded bytes, not the returned bitmap's
        // memory.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactoryInstrumentation.decodeStream(bais, null, null);
    }
    
    /**
     * 根据大小获取Bitmap
     */
    public static Bitmap decodeSampledResource(Resources res, int resId,
            int reqWidth, int reqHeight) {
 
        // 配置inJustDecodeBounds为true后，decodeFile并非分配空间，但可计算出原始图片的长度和宽度
        final BitmapFactory.Options options = new BitmapFactory.Options();    
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeResource(res, resId, options);   //读取图片长款
 
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
 
        // 使用上面得到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeResource(res, resId, options);    //载入一个稍大的缩略图
    }
    
    /**
     * 根据图片文件解析大小和数据
     */
    public static Bitmap decodeSampledFile(String filename, int reqWidth, int reqHeight) {
    	BitmapFactory.Options options = new BitmapFactory.Options();    
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(filename, options);   //读取图片长款
 
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
 
        // 使用上面得到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeFile(filename, options);    //载入一个稍大的缩略图
    }
    
    public static Bitmap decodeSampledBitmap(Bitmap src, int reqWidth, int reqHeight) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();//输出到指定的位置
        // PNG is lossless, so the quality argument 90 does not change the bytes; the re-encode
        // only gives BitmapFactory a byte array to measure and then resample.
        src.compress(Bitmap.CompressFormat.PNG, 90, baos); //将读取的图片输出,格式png,质量90
        byte[] datas = baos.toByteArray();
    	
        BitmapFactory.Options options = new BitmapFactory.Options();    
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeByteArray(datas, 0, datas.length, options);
 
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
 
        // 使用上面得到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // Reassigning the parameter leaves the caller's original bitmap neither changed nor
        // recycled here.
        src = BitmapFactoryInstrumentation.decodeByteArray(datas, 0, datas.length, options);    //载入一个稍大的缩略图
        return src;
    }
    
    /**
     * Counts up from 1 and returns the first integer factor at which the sampled height or width
     * drops below its target; the result is not rounded to a power of two. Example: a 1000x1000
     * source with a 300x300 target tries 2 (500), then 3 (333), then 4 (250), and returns 4.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
 
        // An image no larger than the target on both sides keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = height;
            int widthRatio = width;
            // 逐步增大采样率，直到缩放后的宽或高小于目标尺寸
            while (heightRatio >= reqHeight && widthRatio >= reqWidth) {
            	inSampleSize++;
            	heightRatio = height / inSampleSize;
            	widthRatio = width / inSampleSize;
            }
        }
        return inSampleSize;
    }
}
