/*
 * Loads every class and product once from ProductManager in onCreate. chooseClass marks the chosen
 * class and copies the products of that class and all its subclasses from allProducts into
 * productList, which backs the right-hand list. Cart contents live in CartManager, so the footer
 * is recomputed on every resume and every returned result rather than kept here. A result code of
 * 5 from either child screen is passed on, and this screen closes.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.Adapter.ProductLeftTree;
import com.galdalor.ruitian.Adapter.ProductRightList;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.OnRecyclerItemClickListener;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.manager.CartManager;
import com.galdalor.ruitian.manager.ProductManager;
import com.galdalor.ruitian.model.CartModel;
import com.galdalor.ruitian.model.ClassModel;
import com.galdalor.ruitian.model.Order_GoodsList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 订货：左边产品分类，右边该分类（含下级分类）的产品；点产品进入 ProductActivity 选单位和数量放入购物车，
 * "选好了"进入订单页。带着客户（Member_Id 等）进来时订单页是 ManifestForActivity，否则是 ManifestActivity。
 */
public class OrderForActivity extends BaseActivity {
    /**
     * onActivityResult does not check these codes; it acts on the result code alone.
     */
    private static final int REQUEST_PRODUCT = 1;
    private static final int REQUEST_ORDER = 5;

    private ImageView head_ig;
    private TextView cartInfo;
    private Button cartButton;
    private RecyclerView classView, productView;
    private ProductLeftTree leftAdapter;
    private ProductRightList rightAdapter;
    /**
     * Every class, linked to its parent through getParentID; the selected one carries the isbean
     * mark.
     */
    private List<ClassModel> classList = new ArrayList<>();
    /**
     * allProducts is the full catalogue; productList is the filtered part shown on the right.
     */
    private List<Order_GoodsList> allProducts = new ArrayList<>();
    private List<Order_GoodsList> productList = new ArrayList<>();

    /**
     * 是否带着客户进来（由客户页面的订单标签进入）
     */
    private boolean member = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_for);
        TranslucentUtils.setColor(this);
        // Customer mode depends only on whether the "Member_Id" extra is present, not on its
        // value.
        member = getIntent().hasExtra("Member_Id");
        head_ig = (ImageView) findViewById(R.id.head_ig);
        cartInfo = (TextView) findViewById(R.id.order_for_cart_info);
        cartButton = (Button) findViewById(R.id.order_for_cart);
        classView = (RecyclerView) findViewById(R.id.order_for_classes);
        productView = (RecyclerView) findViewById(R.id.order_for_products);
        if (member) {
            ((TextView) findViewById(R.id.order_for_title)).setText(getIntent().getStringExtra("Member_Name"));
        }

        ProductManager productManager = ProductManager.getInstance(this);
        classList.addAll(productManager.getClasses());
        allProducts.addAll(productManager.getGoodsLists());
        // The first class is marked as selected before the adapter is built.
        for (int i = 0; i < classList.size(); i++) {
            classList.get(i).setIsbean(i == 0);
        }

        leftAdapter = new ProductLeftTree(this, classList);
        classView.setLayoutManager(new LinearLayoutManager(this));
        classView.setAdapter(leftAdapter);
        leftAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                chooseClass(postion);
            }
        });

        rightAdapter = new ProductRightList(this, productList);
        productView.setLayoutManager(new LinearLayoutManager(this));
        productView.setAdapter(rightAdapter);
        rightAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The position indexes productList, the currently filtered list, not allProducts.
                openProduct(productList.get(postion).getID());
            }
        });

        // With no classes at all, every product is shown unfiltered.
        if (classList.size() > 0) {
            chooseClass(0);
        } else {
            productList.addAll(allProducts);
            rightAdapter.notifyDataSetChanged();
        }

        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<CartModel> lines = CartManager.getInstance(OrderForActivity.this).getCartModels();
                if (lines == null || lines.size() == 0) {
                    showCustomToast("购物车为空", false);
                    return;
                }
                Intent i = new Intent();
                if (member) {
                    // Passes every extra of this screen, including the customer's, on to the order
                    // page.
                    i.putExtras(getIntent());
                    i.setClass(OrderForActivity.this, ManifestForActivity.class);
                } else {
                    i.setClass(OrderForActivity.this, ManifestActivity.class);
                }
                startActivityForResult(i, REQUEST_ORDER);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCart();
    }

    /**
     * 选中一个分类，右边显示该分类及其下级分类的产品
     */
    private void chooseClass(int position) {
        for (int i = 0; i < classList.size(); i++) {
            // Exactly one class is marked, the tapped one.
            classList.get(i).setIsbean(i == position);
        }
        leftAdapter.notifyDataSetChanged();

        // Collects the chosen id plus all descendant ids, repeating passes until one adds nothing;
        // for example, with class 2 under 1 and 3 under 2, choosing 1 yields {1, 2, 3} whatever
        // order the classes come in.
        Set<Integer> ids = new HashSet<>();
        ids.add(classList.get(position).getID());
        boolean grew = true;
        while (grew) {
            grew = false;
            for (ClassModel c : classList) {
                // add returns false for an id already collected, so grew is set only by a new id
                // and the loop ends once nothing new is added, even when the parent links form a
                // loop.
                if (ids.contains(c.getParentID()) && ids.add(c.getID())) {
                    grew = true;
                }
            }
        }
        productList.clear();
        for (Order_GoodsList p : allProducts) {
            if (ids.contains(p.getClass_ID())) {
                productList.add(p);
            }
        }
        rightAdapter.notifyDataSetChanged();
    }

    private void openProduct(int productid) {
        Intent i = new Intent(this, ProductActivity.class);
        if (member) {
            i.putExtras(getIntent());
        }
        i.putExtra("productid", productid);
        // An existing cart line's quantity is passed as "num" so the product screen starts from
        // it; with no line or a null quantity the extra is left out.
        CartModel line = CartManager.getInstance(this).getModelForID(productid);
        if (line != null && line.getQuantity() != null) {
            i.putExtra("num", line.getQuantity().floatValue());
        }
        startActivityForResult(i, REQUEST_PRODUCT);
    }

    /**
     * 底部显示购物车的件数和金额
     */
    private void showCart() {
        // Asks CartManager for a summary line holding the cart's total quantity and price.
        CartModel total = CartManager.getInstance(this).getNumbercarModel();
        cartInfo.setText("共" + total.getQuantity() + "件  ￥" + total.getPrice());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5：订单已提交
        if (resultCode == 5) {
            // The code is passed up so the screen that opened this one can also close, and the
            // footer is not refreshed.
            setResult(5);
            finish();
            return;
        }
        // Any other result, from either child screen, refreshes the footer because the cart may
        // have changed.
        showCart();
    }
}
