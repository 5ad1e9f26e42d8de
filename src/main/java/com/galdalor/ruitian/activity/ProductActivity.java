/*
 * Shows one product's picture, name, price and description and lets the user pick a quantity, then
 * either adds the product to the cart or goes straight to placing the order. Product details come
 * from ProductManager's local copy when it has one. Otherwise they come from the "GetProduct" web
 * service on a worker thread, whose result reaches loadMSG on the main thread through myHandler.
 * The quantity field and the minus and plus buttons all write to one shared cartModel, which is
 * built on first use from the fields loadMSG fills in. The screen returns result 1 after adding to
 * the cart, and passes result 5 back when the order screen finishes with 5.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galdalor.ruitian.manager.CartManager;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.CartModel;
import com.galdalor.ruitian.model.Order_GoodsList;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 产品进入订单界面
 */

public class ProductActivity extends BaseActivity implements View.OnClickListener {
    private ImageView head_ig, product_img;
    private TextView product_name, product_type, product_price, product_message;
    private ImageView mDelView, mAddView;
    private EditText mNumberView;


    /**
     * Starts as the product's existing cart entry, found by productid in onCreate, or null. Any
     * quantity change fills it in, and the two order buttons treat null as an empty cart.
     */
    private CartModel cartModel;
    private Order_GoodsList order_GoodsList = new Order_GoodsList();
    /**
     * Base image folder for the current company. loadMSG appends the picture file name to it, and
     * a newly built cartModel stores this base path as its picture.
     */
    private String path = "http://img.catalog.example/UploadFile/store/" + MyApplication.getInstance().getCompanyID() + "/Product/640x400/";//图片路径
    private int productid = 0, unitid = 0;//产品id
    private String productname, unitname;//产品名字
    /**
     * num holds the quantity passed in by the caller, and prices is filled by loadMSG from the
     * product's sale price.
     */
    private float num = 0, prices = 0;//商品价格
    private int heights, widths;
    private Button xiadan, incart;


    /**
     * 当前界面传入的是否是选了客户从下单界面跳转过来的,true为选了客户,否则相反
     */
    private boolean member = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // member is true whenever the caller supplied Member_Id. The order button then sends
        // Member_Id and Member_Name on to ManifestForActivity.
        member = getIntent().hasExtra("Member_Id");
        TranslucentUtils.setColor(this);
        Intent i = getIntent();
        productid = i.getIntExtra("productid", 0);
        // Reusing the existing cart entry means quantity edits on this screen change that same
        // model rather than a new one.
        cartModel = CartManager.getInstance(this).getModelForID(productid);
        initView();
        num = i.getFloatExtra("num", 0);
        // The int cast drops any fraction, so a passed quantity of 2.5 is shown as "2".
        mNumberView.setText((int) num + "");
        mNumberView.setSelectAllOnFocus(true);
        // If there is no local copy, the details are fetched remotely and loadMSG runs later from
        // myHandler.
        order_GoodsList = ProductManager.getInstance(this).getGoodsList(productid);
        if (order_GoodsList != null) {
            loadMSG();
        } else {
            initData();
        }

        //监听数字改变事件，实时改变购物车
        mNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both the buttons and typing end up here, because any setText on the field fires
                // this watcher.
                String str = mNumberView.getText().toString().trim();

                // An emptied field is reset to "0". That setText runs this watcher again, which
                // then stores a quantity of 0.
                if (str.equals("")) {
                    mNumberView.setText("0");
                } else {
                    // Quantities are capped at 16000000; typing 20000000 shows and stores
                    // 16000000.
                    if (Float.parseFloat(str) > 16000000) {
                        mNumberView.setText("16000000");
                        str = "16000000";
                    }

                    // Builds the cart model from the product fields set by loadMSG, so their
                    // values depend on the details having loaded before the first edit. The same
                    // block appears in both button listeners.
                    if (cartModel == null) {
                        cartModel = new CartModel();
                        cartModel.setID(productid);
                        cartModel.setPicture(path);
                        cartModel.setProduct_ID(productid);
                        cartModel.setProduct_Name(productname);
                        cartModel.setUnit_Name(unitname);
                        cartModel.setUnit_ID(unitid);
                        cartModel.setPrice(prices);
                    }
                    cartModel.setQuantity(Float.parseFloat(str));
                }

            }
        });


        //商品数量减一
        mDelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus button never goes below zero: 3 becomes 2, and 0 stays 0.
                Float number = Float.parseFloat(mNumberView.getText().toString().trim());
                if (number > 0) {
                    number--;
                }
                // Writing the new count fires the text watcher, which also sets the quantity. The
                // explicit set below stores the same number.
                mNumberView.setText(number.intValue() + "");

                if (cartModel == null) {
                    cartModel = new CartModel();
                    cartModel.setID(productid);
                    cartModel.setPicture(path);
                    cartModel.setProduct_ID(productid);
                    cartModel.setProduct_Name(productname);
                    cartModel.setUnit_Name(unitname);
                    cartModel.setUnit_ID(unitid);
                    cartModel.setPrice(prices);
                }
                cartModel.setQuantity(number);
            }
        });

        //商品数量加一
        mAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Float number = Float.parseFloat(mNumberView.getText().toString().trim());
                // The plus button stops at the same 16000000 cap the watcher enforces.
                if (number < 16000000) {
                    number++;
                }
                mNumberView.setText(number.intValue() + "");

                if (cartModel == null) {
                    cartModel = new CartModel();
                    cartModel.setID(productid);
                    cartModel.setPicture(path);
                    cartModel.setProduct_ID(productid);
                    cartModel.setProduct_Name(productname);
                    cartModel.setUnit_Name(unitname);
                    cartModel.setUnit_ID(unitid);
                    cartModel.setPrice(prices);
                }
                cartModel.setQuantity(number);
            }
        });


        // The back image and both order buttons share the activity's onClick.
        head_ig.setOnClickListener(this);
        xiadan.setOnClickListener(this);
        incart.setOnClickListener(this);
    }

    /**
     * Runs on the main thread, called either from onCreate or from myHandler for message 3. It
     * shows a cached or placeholder image at once and starts a download whose callback replaces
     * the image when a bitmap arrives. It also copies name, unit, unit id and price into the
     * fields that the cart model and onClick read.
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
                        // The callback skips null bitmaps, so a failed download leaves the cached
                        // or placeholder image in place.
                        if (product_img != null) {
                            if (bitmap != null) {
                                product_img.setImageBitmap(bitmap);
                            }

                        }
                    }
                });
        // The cache key is the URL with every non-word character removed, so "a/b.jpg" becomes
        // "abjpg".
        Bitmap bit = mImageDownLoader.showCacheBitmap(mImageUrl.replaceAll("[^\\w]", ""));
        if (bit != null) {
            product_img.setImageBitmap(bit);
        } else {
            // The default picture stays until the download callback supplies a bitmap.
            product_img.setImageDrawable(getResources().getDrawable(R.drawable.visitdefoutbg));
        }

        productname = order_GoodsList.getName();
        unitname = order_GoodsList.getUnit_Name();
        unitid = order_GoodsList.getUnit_ID();
        prices = order_GoodsList.getSalePrice();

        product_name.setText(productname);
        // The float price is printed as-is, so 12.5 appears as "￥12.5/件".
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
        mNumberView = (EditText) findViewById(R.id.choose_goods_number);
        mAddView = (ImageView) findViewById(R.id.choose_goods_add);
        xiadan = (Button) findViewById(R.id.xiadan);
        incart = (Button) findViewById(R.id.incart);
    }


    /**
     * Runs the request off the main thread and reports back through myHandler: what 3 on success,
     * what 2 with the server's description otherwise. A null response sends nothing; an exception
     * sends what 2 with a failure message.
     */
    private void initData() {
        ZJRequest<Integer> zjRequest = new ZJRequest<Integer>();
        zjRequest.setID(productid);
        // The request body carries only the product ID and is serialised before the thread starts.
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
                            // order_GoodsList is assigned on the worker thread before the message
                            // is sent, so loadMSG on the main thread sees the new value.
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
                    // The exception path uses the same what 2 route as a server error, with a
                    // fixed message.
                    myHandler.obtainMessage(2, "获取产品详情失败").sendToTarget();
                }
            }
        }.start();

    }

    /**
     * Created during construction on the main thread, so both message types are handled there and
     * can touch views. Message 2 closes the loading indicator and toasts msg.obj; message 3 fills
     * the screen.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://服务器异常无数据返回
                    ProgressBar_Loading.dismiss(ProductActivity.this);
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
        // The result intent is built before the switch so the order and cart branches share
        // productid, unitid and the current quantity.
        Intent i = new Intent();
        i.putExtra("productid", productid);
        i.putExtra("unitid", unitid);
        i.putExtra("num", Float.parseFloat(mNumberView.getText().toString().trim()));
        switch (view.getId()) {
            case R.id.head_ig://返回
                finish();
                break;

            case R.id.xiadan://立即下单，跳转到提交订单页面
                // A null cartModel means the quantity was never touched and the product was not
                // already in the cart.
                if (cartModel == null) {
                    showCustomToast("购物车为空", false);
                    return;
                } else {
                    //保存当前商品到购物车
                    CartManager.getInstance(this).saveCarts(cartModel);
                    List<CartModel> mlists = CartManager.getInstance(this).getCartModels();
                    if (mlists != null && mlists.size() > 0) {
                        // With a chosen member, the order goes to ManifestForActivity and carries
                        // that member along; otherwise it goes to ManifestActivity.
                        if (member) {
                            i.setClass(this, ManifestForActivity.class);
                            i.putExtra("Member_Id", getIntent().getIntExtra("Member_Id", 0));
                            i.putExtra("Member_Name", getIntent().getStringExtra("Member_Name"));
                        } else {
                            i.setClass(this, ManifestActivity.class);
                        }
                        // onActivityResult checks only the result code 5, not this request code.
                        startActivityForResult(i, 5);
                    } else {
                        showCustomToast("购物车为空", false);
                        return;
                    }
                }
                break;


            // Saves the current model and returns result 1, with the product, unit and quantity
            // extras, to the caller.
            case R.id.incart://数据存入数据库
                if (cartModel != null) {
                    CartManager.getInstance(this).saveCarts(cartModel);
                    setResult(1, i);
                    finish();
                } else {
                    showCustomToast("请至少添加一件商品", false);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 5 from the order screen is passed on to this screen's caller before closing.
        if (resultCode == 5) {
            setResult(5);
            finish();
        }
    }
}
