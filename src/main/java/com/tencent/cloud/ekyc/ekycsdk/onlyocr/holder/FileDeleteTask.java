/*
 * Runnable that deletes the given CropPhotoHolder's outputFile via FileUtils.deleteFile, reading
 * the field at run time rather than at construction.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder;

import com.tencent.cloud.ekyc.ekycsdk.onlyocr.utlis.FileUtils;

/**
 * 删除裁剪后输出文件的任务
 */
public class FileDeleteTask implements Runnable {

    public final CropPhotoHolder photoHolder;

    public FileDeleteTask(CropPhotoHolder cropPhotoHolder) {
        this.photoHolder = cropPhotoHolder;
    }


    @Override
    public void run() {
        FileUtils.deleteFile(photoHolder.outputFile);
    }

}
