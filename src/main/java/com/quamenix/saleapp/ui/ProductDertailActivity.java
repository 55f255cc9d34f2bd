/*
 * Shows one product's photo, name, info, status and remark, and lets the user step to the previous
 * or next product of the list it was opened with. initView reads the tapped product, its index and
 * the full list from the intent extras, and setView fills the views from the current product. The
 * page buttons move the index within the list and call setView again, so position and product stay
 * on the same list entry after each step.
 */
package com.quamenix.saleapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Product;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.ImageLoadUtil;

import java.util.List;

public class ProductDertailActivity extends BaseActivity implements View.OnClickListener {
	
	private Product product;
	/* 界面控件相关 */
	private TextView tvTitle, tvName, tvInfo, tvCate, tvStatus, tvRemark;
	private ImageView ivLogo;
	private Button pageup, pagedown;
	
	/**
	 * Index of the shown product in productList; it starts as the index tapped on the grid.
	 */
	private int position;
	
	private List<Product> productList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.index_top_title);
		ivLogo = (ImageView) findViewById(R.id.iv_detail_logo);
		tvName = (TextView) findViewById(R.id.tv_detail_name);
		tvInfo = (TextView) findViewById(R.id.tv_detail_info);
		tvCate = (TextView) findViewById(R.id.tv_detail_cate);
		tvStatus = (TextView) findViewById(R.id.tv_detail_status);
		tvRemark = (TextView) findViewById(R.id.tv_detail_remark);
		
		pageup = (Button) findViewById(R.id.pageup_btn);
		pagedown = (Button) findViewById(R.id.pagedown_btn);
		pageup.setOnClickListener(this);
		pagedown.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		position = getIntent().getExtras().getInt("position");
		product = (Product) getIntent().getSerializableExtra("product");
		// The whole list the grid screen passed, used here only for paging.
		productList = (List<Product>) getIntent().getExtras().getSerializable("list");
		
		setView();
	}
	
	private void setView(){
		ImageLoadUtil imageLoader = ImageLoadUtil.getInstance();
		// The photo is reloaded each time setView runs, so paging replaces the previous product's
		// image.
		imageLoader.loadImage(ivLogo, product.getPhoto());
		tvTitle.setText("商品详情");
		tvName.setText(product.getName());
		tvInfo.setText(product.getInfo());
		// Statuses 1 to 4 have a text; any other value clears the previous product's.
		if(product.getStatus() == 1)
			tvStatus.setText("正在销售");
		else if(product.getStatus() == 2)
			tvStatus.setText("已经停售");
		else if(product.getStatus() == 3)
			tvStatus.setText("已售罄");
		else if(product.getStatus() == 4)
			tvStatus.setText("已经下架");
		else
			tvStatus.setText("");
		tvRemark.setText(product.getRemark());
	}
	@Override
	public void onClick(View v) {
		// With 5 products, pageup does nothing at position 0 and pagedown does nothing at position
		// 4, so get() stays within the list.
		int count = productList.size();
		switch(v.getId()){
		case R.id.pageup_btn :
			if(position > 0){
				--position;
				product = productList.get(position);
				setView();
			}
				
			break;
		case R.id.pagedown_btn :
			if(position < (count - 1)){
				++position;
				product = productList.get(position);
				setView();
			}
			break;
		}
	}

}
