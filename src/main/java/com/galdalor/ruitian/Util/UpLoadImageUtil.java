/*
 * Compresses local images and uploads them one at a time in the background, reporting progress and
 * the final outcome through UpLoadImageResult. Running the thread compresses each image, signs it
 * with the current time and an optional location, and uploads it synchronously through
 * UpLoadFileUtil. The static upImageList instead uploads to OSS through OosUtils, starting each
 * next image from the previous success callback. Both paths stop at the first failure and report
 * false with null names. The listener must be set before start() for progress and results to be
 * delivered.
 */
package com.galdalor.ruitian.Util;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galdalor.ruitian.App.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 *在后台上传图片的工具类，主要实现图片的压缩，上传，意外处理等
 */
public class UpLoadImageUtil extends Thread{
    private List<String> upImages;
    /**
     * Names returned for successful uploads, in upload order, handed to the listener only when
     * every image succeeds.
     */
    private List<String> returnImages=new ArrayList<>();
    private String modulePage;
    private String Loc;
    private UpLoadImageResult upLoadImageResult;
    public UpLoadImageUtil(List<String> upImages,String modulePage,String Loc) {
        this.upImages = upImages;
        this.modulePage=modulePage;
        this.Loc=Loc;
    }

    @Override
    public void run() {
        // An empty list skips the loop, so no callback fires at all.
        for (int i=0;i<upImages.size();i++){
            if (upLoadImageResult!=null)upLoadImageResult.upSchedule(i+1);
            File file=compressImage(i);
            if (file!=null){//图片压缩成功则上传
                SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");
                Date curDate   =   new Date(System.currentTimeMillis());//获取当前时间
                String toSingText = formatter.format(curDate);
                // The sign text is "yyyy-MM-dd HH:mm:ss", followed by the location on a new line
                // when one is given.
                if (Loc!=null)
                toSingText+="\n"+Loc;
                String imageName=UpFileToInter(file.getAbsolutePath(),modulePage,toSingText);
                // The compressed copy is deleted whether or not its upload succeeded.
                if(file.exists()) { //如果文件存在
                    file.delete();  //删除文件
                }
                if (imageName!=null){
                    returnImages.add(imageName);//将上传成功的图片名称保存起来
                    // Success is reported only after the last index, for example after index 2 of
                    // three images.
                    if (upLoadImageResult!=null&&i==upImages.size()-1){//所有的图片上传结束
                        upLoadImageResult.result(true,returnImages);
                        break;
                    }
                }else {
                    // A failed upload ends the loop, and the names uploaded before it are not
                    // reported.
                    if (upLoadImageResult!=null)
                      upLoadImageResult.result(false,null);
                    break;
                }
            }else {
                if (upLoadImageResult!=null)
                    upLoadImageResult.result(false,null);
                break;
            }
        }
    }
    //图片压缩
    public  File compressImage(int upimageIndex){
        String uploadImage=Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";//保存上传图片的地址
        File file=null;
        try {
            //将图片压缩到指定的文件夹中
            file= PhotoHelp.compressImage(upImages.get(upimageIndex).replace("file://",""),uploadImage);
        } catch (Exception e) {
            // The exception is swallowed and null is returned, which run treats as a failure.
            L.e("图片解压失败！");
            e.printStackTrace();
        }
        return file;
    }
    //上传文件
    String UpFileToInter(String path,String modulePage,String signText){
        String fileName=System.currentTimeMillis()+".jpg";
        String fileURl=null;
        try {
            // The compressed file is sent Base64-encoded, and the company ID is converted to a
            // string by concatenation.
            String picData = Base64Util.encodeBase64File(path);
            String companyID=MyApplication.getInstance().getCompanyID()+"";
            fileURl=UpLoadFileUtil.UpLoadImgSignText(picData,modulePage,fileName,companyID,signText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if any step throws or if UpLoadFileUtil returns null.
        return fileURl;
    }
    // 上传回应
    public interface UpLoadImageResult{//上传结果的回应
        void result(boolean upresult, List<String> uploadNames);//上传结果的回应
        /**
         * Receives the 1-based number of the image about to be processed.
         */
        void upSchedule(int upSchedule);
    }
    public void setUpLoadImageResult(UpLoadImageResult upLoadImageResult) {
        this.upLoadImageResult = upLoadImageResult;
    }

    /**
     * 逐张压缩并上传图片到OSS，全部成功后回调结果
     */
    public static void upImageList(final List<String> imagelist, final String modulePage, final UpLoadImageResult upLoadImageResult){
        // Shared by all callbacks, and its size is also the index of the next image to upload.
        final List<String> returnImages=new ArrayList<>();//将上传成功的名称保存起来

        new Thread(){
            @Override
            public void run() {
                upFile(0);
            }
            public void upFile(final int i){
                // With an empty list this reports 1, then get(0) throws and the catch reports
                // false.
                if (upLoadImageResult!=null)upLoadImageResult.upSchedule(i+1);
                String uploadImage=Constant.SAVE_IMG_PATH + File.separator + System.currentTimeMillis() + ".jpg";//保存上传图片的地址
                try {
                    //将图片压缩到指定的文件夹中
                    final File file= PhotoHelp.compressImage(imagelist.get(i).replace("file://",""),uploadImage);
                    // The object name is a time string plus the index, so image 2 becomes
                    // "<time>2.jpg".
                    final String name = TimeUtil.getFileTime(System.currentTimeMillis())+i + ".jpg";
                    // Objects are stored under companyID/modulePage/name.
                    OosUtils.upFile(MyApplication.getInstance().getCompanyID()+"/"+modulePage+"/"+name, file.getPath(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            returnImages.add(name);//将上传的名称便存起来
                            // The success count picks the next image: with three images, a second
                            // success gives size 2, which uploads index 2.
                            if (returnImages.size() == imagelist.size()) {
                                //全部上传成功
                                upLoadImageResult.result(true, returnImages);
                            } else if (returnImages.size() < imagelist.size()) {
                                //没有全部上传，开始上传剩余的图片
                                int t = 0;
                                t = returnImages.size();
                                upFile(t);
                            }
                            // The compressed file is deleted only after the next upload call has
                            // returned.
                            if (file.exists()){
                                file.delete();
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // Failure ends the chain, and later images are never attempted.
                            upLoadImageResult.result(false, null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (upLoadImageResult!=null)
                        upLoadImageResult.result(false,null);
                }
            }
        }.start();
    }
}
