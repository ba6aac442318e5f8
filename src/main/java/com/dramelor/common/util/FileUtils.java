/*
 * File-system helpers built around an app cache directory on external storage, plus file copying,
 * tree deletion, asset reading and bitmap scaling. getMyCachePath picks the directory: the
 * app-specific external files dir named by lao18Cache, or else a folder of that name on shared
 * external storage. getMyCacheFile creates sub-folders under that path. getAppCacheSize measures
 * the directory with getFolderSize and turns the byte count into text with getFormatSize.
 * delFolder and delAllFile call each other to empty and remove a directory tree.
 */
package com.dramelor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    private final static String lao18Cache = "lao18Cache";

    private static String extSdCardPath = "/mnt/sdcard-ext";


    /***
     * @return sdk是否存在
     */
    public static boolean isSdcardExist()
    {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取缓存目录
     * @param targetDir
     * @return
     */
    public static File getMyCacheFile(String targetDir)
    {
        // targetDir is appended with no separator, so it must begin with "/"; for example "/img"
        // gives <cache>/img. The File is returned whether or not mkdirs succeeded.
        File result=new File(getMyCachePath()+targetDir);
        //不存在或不是文件夹时创建
        if (!result.exists()||!result.isDirectory())
        {
            result.mkdirs();
        }
        return result;
    }


    //获取文件夹大小
    public static long getFolderSize(java.io.File file) throws Exception {
        long size = 0;
        // A null argument gives 0. Sizes are added recursively. If listing fails, for example when
        // listFiles returns null for a plain file, the exception is caught and the total counted
        // so far is returned.
        if (file != null) {
            try {
                java.io.File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    //返回文件大小
    public static String getFormatSize(double size) {
        // Divides by 1024 one step at a time and stops at the first unit whose value reaches 1.
        // For example, 1536 gives kiloByte 1.5 and megalByte below 1, so the result is "1.50KB". A
        // value of 500 stays in bytes as "500.0Byte".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megalByte = kiloByte / 1024;
        if (megalByte < 1) {
            // The BigDecimal is built from Double.toString, so rounding to two places works on the
            // printed decimal value and not on the double's full binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigalByte = megalByte / 1024;
        if (gigalByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megalByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraByte = gigalByte / 1024;
        if (teraByte < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigalByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraByte);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    //返回缓存文件夹大小
    public static String getAppCacheSize() {

        // Any exception, or a cache path that fails the isNotEmpty check, returns the fixed text
        // "0.0M".
        try {
            String cachePath=getMyCachePath();
            if(StringUtils.isNotEmpty(cachePath)){

                return getFormatSize(getFolderSize(new File(cachePath)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0M";
    }


    /**
     * 获取APP目录
     * @return
     */
    public static String getMyCachePath()
    {
        File cacheFile=null;
        // getExternalFilesDir can return null when external storage is unavailable, and the
        // shared-storage branch below covers that case. The first branch also needs
        // UIUtils.getContext to be set.
        if(UIUtils.getContext()!=null){
            cacheFile=UIUtils.getContext().getExternalFilesDir(lao18Cache);
        }
        if(cacheFile!=null&&StringUtils.isNotEmpty(cacheFile.getAbsolutePath())){
            return cacheFile.getAbsolutePath();
        }else{
            // When media is not mounted, the folder is placed beside the external storage root, in
            // its parent, instead of inside it.
            return isSdcardExist() ?
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/"+lao18Cache :
                    Environment.getExternalStorageDirectory()
                            .getParentFile().getAbsolutePath()
                            + "/"+lao18Cache;
        }



    }


    //删除指定文件夹及其中所有文件
//param path 文件夹完整绝对路径
    public static void  delFolder(String folderPath) {
        // The contents are deleted first because File.delete removes only an empty directory. Its
        // boolean result is ignored, so a failed removal goes unnoticed.
        delAllFile(folderPath); //删除完里面所有内容
        String filePath = folderPath.toString();
        File myFilePath = new File(filePath);
        myFilePath.delete(); //删除空文件夹
    }

    //删除指定文件夹下所有文件
//param path 文件夹完整绝对路径
    public static void  delAllFile(String folderPath) {


        //如果下面这个文件夹存在
        File file=new File(folderPath);
        // A path that does not exist, or that names a plain file, is left untouched.
        if (file.exists() && file.isDirectory())  //注意这里，删除一个目录（文件夹）时，这个目录内不能为空。
        {
            //file.list()拿到的是一个目录下的文件和文件夹的名字，是names，是名字。
            String[] list = file.list(); // 当前文件夹下面的文件和文件夹的名字。
            File temp = null;

            for (int i = 0; i < list.length; i++) //list.length拿到的是这个文件夹下总的文件夹和文件的个数
            {
                //file.separator拿到的是一个文件分隔符
                if (folderPath.endsWith(File.separator)) //如果以路径分隔符结尾的话，因为下面我们要组成路径（路径里需要文件和文件夹），所以这里要这么做。
                {
                    temp = new File(folderPath + list[i]);// temp就变成路径了，他包括了这个文件或文件夹的名字,也包括了到达他下面的路径
                }
                else
                {
                    temp = new File(folderPath + File.separator + list[i]);//因为 此时 temp只有文件或文件夹的名字，没有到达他那个路径，所以下面新建文件夹路径
                }

                if (temp.isFile())// 如果是文件
                {
                    temp.delete(); //删除文件
                }


                //在这里，实际上会走递归。
                if (temp.isDirectory())// 如果是文件夹
                {
                    // Subdirectories are emptied and removed through delAllFile and delFolder, so
                    // the recursion reaches any depth.
                    delAllFile(folderPath + "/" + list[i]);// 先删除文件夹里面的文件
                    delFolder(folderPath + "/" + list[i]);// 再删除空文件夹
                }
            }
        }
    }

    // 返回表情列表
    public static List<String> getEmojiFile(Context context) {
        List<String> list = null;
        InputStream in = null;
        try {
            list = new ArrayList<String>();
            in = context.getResources().getAssets()
                    .open("emoji");
            String line;
            // Reads the asset named "emoji" as GBK text, one list entry per line. A missing asset
            // or any read error throws IOException, and the method then returns null instead of a
            // partial list.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "GBK"));
            while ((line = bufferedReader.readLine() )!= null) {
                list.add(line);
            }
        } catch (IOException e) {
            list = null;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }


    /**
     * * 缩放图片的处理
     * @param bitmap
     * @return
     */
    public static Bitmap resizeImage(Bitmap bitmap) {
        // Passes the bitmap's own size, so both scale factors below come out as 1.0.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = width;
        int newHeight = height;
        return resizeImage(bitmap, newWidth, newHeight);
    }
    /**
     * * 缩放图片的处理
     * @param width
     * @param height
     * @return
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = width;
        int newHeight = height;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }


    public static boolean cutFileAndRename(String srcFileName, String destFileName, boolean isDelSrcFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(srcFileName);
            os = new FileOutputStream(destFileName);
            // Copies one byte per read call until read returns -1 at end of stream.
            for (int len; (len = is.read()) != -1; ) {
                os.write(len);
            }
            // The source is deleted only after the whole copy finished without an IOException.
            if (isDelSrcFile) {
                File srcFile = new File(srcFileName);
                if (srcFile != null && srcFile.exists()) {
                    srcFile.delete();
                }
            }
            // The streams are closed here and again in finally. Closing a file stream a second
            // time has no effect, and the finally block also closes them on the failure path.
            is.close();
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
