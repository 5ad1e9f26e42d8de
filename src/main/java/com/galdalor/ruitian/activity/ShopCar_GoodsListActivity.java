/*
 * Lists the lines stored by CartManager in a RecyclerView, with the cart's total item count and
 * sum under them. onResume reloads the lines every time the screen is shown, so amounts changed in
 * ProductActivity appear on return. The adapter works on the same lines list and gets this screen
 * as its IupdateNum, so updatecar can be called from the adapter as well as from onResume.
 */
package com.galdalor.ruitian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.Adapter.Product_ShopList;
import com.galdalor.ruitian.BaseActivity;
import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.OnRecyclerItemClickListener;
import com.galdalor.ruitian.Util.TranslucentUtils;
import com.galdalor.ruitian.manager.CartManager;
import com.galdalor.ruitian.model.CartModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车清单：每行可删除，点一行进入 ProductActivity 修改数量。
 */
public class ShopCar_GoodsListActivity extends BaseActivity implements Product_ShopList.IupdateNum {
    private ImageView head_ig;
    private TextView total;
    private RecyclerView recyclerView;
    private Product_ShopList adapter;
    /**
     * The adapter is built on this list object, so the list is refilled in place and never
     * replaced.
     */
    private List<CartModel> lines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car_goods_list);
        TranslucentUtils.setColor(this);
        head_ig = (ImageView) findViewById(R.id.head_ig);
        total = (TextView) findViewById(R.id.shop_car_total);
        recyclerView = (RecyclerView) findViewById(R.id.shop_car_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Product_ShopList(this, lines, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                CartModel line = lines.get(postion);
                Intent i = new Intent(ShopCar_GoodsListActivity.this, ProductActivity.class);
                i.putExtra("productid", line.getProduct_ID());
                // A line without a Quantity is passed as 0, and the amount always travels as a
                // float under "num".
                i.putExtra("num", line.getQuantity() == null ? 0f : line.getQuantity().floatValue());
                startActivity(i);
            }
        });
        head_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared and refilled on each return; a null list from the manager leaves the list empty.
        lines.clear();
        List<CartModel> saved = CartManager.getInstance(this).getCartModels();
        if (saved != null) {
            lines.addAll(saved);
        }
        adapter.notifyDataSetChanged();
        updatecar();
    }

    @Override
    public void updatecar() {
        // The total comes back as a CartModel whose Quantity holds the item count and whose Price
        // holds the sum; for example, lines of 2×3.5 and 1×4 show 共3.0件  合计：￥11.0.
        CartModel count = CartManager.getInstance(this).getNumbercarModel();
        total.setText("共" + count.getQuantity() + "件  合计：￥" + count.getPrice());
    }
}
