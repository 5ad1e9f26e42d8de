/*
 * Shows a read-only view of one product, reusing the ordering layout with the quantity controls
 * and the end section hidden. The quantity comes from the launching intent and cannot be focused
 * or edited. Details come from ProductManager when stored locally. Otherwise they come from the
 * "GetProduct" web service on a worker thread, and myHandler hands them to loadMSG on the main
 * thread. Of the three views given this screen's click listener, only the back image does
 * anything.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.LogUtil;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.View.ProgressBar_Loading;
import com.galdalor.ruitian.common.ImageDownLoader;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.Order_GoodsList;

import java.lang.reflect.Type;

/**
 * 产品详情界面（只读展示）
 */

public class ProductMSGActivity extends BaseActivity implements View.OnClickListener {
    private ImageView head_ig, product_img;
    private TextView product_name, product_type, product_price, product_message;
    private ImageView mDelView, mAddView;
    /**
     * This is typed as a TextView here, since the quantity is display-only on this screen.
     */
    private TextView mNumberView;
    private RelativeLayout end;


    private Order_GoodsList order_GoodsList = new Order_GoodsList();
    /**
     * Base image folder for the current company, to which loadMSG appends the picture name.
     */
    private String path = "http://img.catalog.example/UploadFile/store/" + MyApplication.getInstance().getCompanyID() + "/Product/640x400/";//图片路径
    private int productid = 0, unitid = 0;//产品id
    private String productname, unitname;//产品名字
    private float num = 0, prices = 0;//商品价格
    private int heights, widths;
    private Button xiadan, incart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        TranslucentUtils.setColor(this);
        Intent i = getIntent();
        productid = i.getIntExtra("productid", 0);
        initView();
        num = i.getFloatExtra("num", 0);
        // Unlike the ordering screen, the float is shown unconverted, so a quantity of 3 appears
        // as "3.0".
        mNumberView.setText(num + "");
        // Turning off click and focus keeps the shown quantity from being changed.
        mNumberView.setClickable(false);
        mNumberView.setFocusableInTouchMode(false);
        mNumberView.setFocusable(false);
        // If there is no local copy, the details arrive later through initData and myHandler.
        order_GoodsList = ProductManager.getInstance(this).getGoodsList(productid);
        if (order_GoodsList != null) {
            loadMSG();
        } else {
            initData();
        }
        head_ig.setOnClickListener(this);
        xiadan.setOnClickListener(this);
        incart.setOnClickListener(this);
    }

    /**
     * Called from onCreate or from myHandler's message 3 on the main thread. It shows the cached
     * image or the default picture straight away and lets the download callback swap in the
     * fetched bitmap. It then fills the name, price and description views.
     */
    private void loadMSG() {
        // The image folder is keyed by the company ID, as in the field initializer.
        path = "http://img.catalog.example/UploadFile/store/" + MyApplication.getInstance().getCompanyID() + "/Product/640x400/";
        LogUtil.e("数据库大图path:", path + order_GoodsList.getPicture());

        ImageDownLoader mImageDownLoader = new ImageDownLoader(this);
        String mImageUrl = path + order_GoodsList.getPicture();
        mImageDownLoader.downloadImage(mImageUrl,
                new ImageDownLoader.onImageLoaderListener() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String url) {
                        if (product_img != null) {
                            if (bitmap != null) {
                                product_img.setImageBitmap(bitmap);
                            }

                        }
                    }
                });
        // The cache key strips every non-word character from the URL, so "a/b.jpg" becomes
        // "abjpg".
        Bitmap bit = mImageDownLoader.showCacheBitmap(mImageUrl.replaceAll("[^\\w]", ""));
        if (bit != null) {
            product_img.setImageBitmap(bit);
        } else {
            product_img.setImageDrawable(getResources().getDrawable(R.drawable.visitdefoutbg));
        }

        productname = order_GoodsList.getName();
        unitname = order_GoodsList.getUnit_Name();
        unitid = order_GoodsList.getUnit_ID();
        prices = order_GoodsList.getSalePrice();

        product_name.setText(productname);
        // The price is printed as a raw float, for example "￥12.5/件".
        product_price.setText("￥" + prices + "/件");
        product_message.setText(order_GoodsList.getInfo());
    }


    private void initView() {
        head_ig = (ImageView) findViewById(R.id.head_ig);
        product_img = (ImageView) findViewById(R.id.product_img);
        product_name = (TextView) findViewById(R.id.product_name);
        product_type = (TextView) findViewById(R.id.product_type);
        product_price = (TextView) findViewById(R.id.product_price);
        product_message = (TextView) findViewById(R.id.product_message);
        mDelView = (ImageView) findViewById(R.id.choose_goods_del);
        // The minus and plus buttons are removed from the layout, leaving just the quantity.
        mDelView.setVisibility(View.GONE);
        mNumberView = (TextView) findViewById(R.id.choose_goods_number);
        mAddView = (ImageView) findViewById(R.id.choose_goods_add);
        mAddView.setVisibility(View.GONE);
        end = (RelativeLayout) findViewById(R.id.end);
        // The end section is hidden as well on this read-only screen.
        end.setVisibility(View.GONE);
        xiadan = (Button) findViewById(R.id.xiadan);
        incart = (Button) findViewById(R.id.incart);
    }


    /**
     * Fetches on a worker thread. Success posts what 3, a server error posts what 2 with its
     * description, an exception posts what 2 with a general message, and a null response posts
     * nothing.
     */
    private void initData() {
        ZJRequest<Integer> zjRequest = new ZJRequest<Integer>();
        zjRequest.setID(productid);
        // Logs the bare ID before it is wrapped and serialised.
        LogUtil.e("(产品id)jsonString:", productid + "");
        final String json = JsonUtil.toJson(zjRequest);

        LogUtil.e("(产品详情)jsonString:", json);
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonString = DataUtil.callWebService("GetProduct", json);
                    LogUtil.e("json:", jsonString);

                    if (jsonString != null) {
                        Type type = new TypeToken<ZJResponse<Order_GoodsList>>() {
                        }.getType();
                        ZJResponse<Order_GoodsList> res = JsonUtil.fromJson(jsonString, type);
                        Message msg = new Message();
                        if (res.getCode() == 0) {
                            // Assigned on the worker thread before the message is posted, so
                            // loadMSG reads the fetched product.
                            order_GoodsList = res.getResult();
                            msg.what = 3;
                            myHandler.sendMessage(msg);
                        } else {
                            msg.what = 2;
                            msg.obj = res.getDesc();
                            myHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while calling or parsing uses the same message 2 path as a server
                    // error.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "获取产品详情失败";
                    myHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Built during construction on the main thread, so loadMSG and the toast run where views can
     * be updated.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://服务器异常无数据返回
                    ProgressBar_Loading.dismiss(ProductMSGActivity.this);
                    showCustomToast((String) msg.obj, false);
                    break;
                case 3://产品详情
                    loadMSG();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // xiadan and incart reach this method but fall to the default case, so only the back image
        // closes the screen.
        switch (view.getId()) {
            case R.id.head_ig://返回
                finish();
                break;
            default:
                break;
        }
    }

}
