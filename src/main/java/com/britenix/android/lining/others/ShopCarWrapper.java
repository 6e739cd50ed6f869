/*
 * Gives one inflated view's child widgets to callers by id, and looks each one up only once. Each
 * getter checks its own field. On the first call it searches the wrapped view with findViewById
 * and casts the result to the declared widget type. Later calls return the stored reference
 * without searching again. The getters never depend on each other, so they can be called in any
 * order. They all need the view passed to the constructor to stay the same for the wrapper's whole
 * life.
 */
package com.britenix.android.lining.others;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;

public class ShopCarWrapper {
 /**
  * Root of the subtree that every getter searches; it is set once in the constructor and never
  * replaced.
  */
 private View view;
 /**
  * Each widget field starts null and is filled by its getter on first use. A null field therefore
  * means either "not looked up yet" or "the last lookup found nothing".
  */
 private ImageView image_icon;
 private LinearLayout layout_icon;
 private TextView name;
 private TextView size;
 private TextView num;
 private TextView price;
 private TextView color;
 private TextView nprice;
 private LinearLayout content;
 private TextView delete;
 private TextView totalNum;
 private TextView totalIntegral;
 private TextView totalPrice;
 private LinearLayout item_icon_layout;
 private RelativeLayout totalpriceLayout1;
 private RelativeLayout totalpriceLayout2;
 private TextView save_price;
 private EditText num_edit;
 
 /**
  * If the id is missing from the view, the field stays null, so every call searches again and
  * returns null. If the widget there has another type, the cast throws ClassCastException.
  */
 public EditText getNum_edit() {
  if(num_edit==null){
   num_edit=(EditText)view.findViewById(R.id.num_edit);
  }
  return num_edit;
 }
 private RelativeLayout totalpriceLayout3;
 private RelativeLayout totalprice4;
 
 /**
  * No lookups happen here, so building the wrapper is cheap. A null view is accepted here but
  * makes the first getter call throw NullPointerException.
  */
 public ShopCarWrapper(View view) {
	  super();
	  this.view=view;
	 }
	 
 public ImageView getImage_icon() {
  if(image_icon==null){
   image_icon=(ImageView)view.findViewById(R.id.item_icon);
  }
  return image_icon;
 }
 /**
  * Reads the id total_price. The search covers the whole subtree of the wrapped view, so the
  * widget can sit at any depth under it.
  */
 public TextView getTotalPrice() {
  if(totalPrice==null){
   totalPrice=(TextView)view.findViewById(R.id.total_price);
  }
  return totalPrice;
 }

 public LinearLayout getLayout_Icon(){
  if(layout_icon==null){
   layout_icon=(LinearLayout)view.findViewById(R.id.layout_icon);
  }
 
  return layout_icon;
 }
 /**
  * The getter name and the id differ: getName returns the widget with id title.
  */
 public TextView getName() {
  if(name==null){
   name=(TextView)view.findViewById(R.id.title);
  }
  return name;
 }
 public TextView getSize() {
  // The explicit this only qualifies the field; it is the same field that the return line gives
  // back.
  if(this.size==null){
   this.size=(TextView)view.findViewById(R.id.size);
  }
  return size;
 }
 public TextView getNum() {
  if(num==null){
   num=(TextView)view.findViewById(R.id.num);
  }
  return num;
 }
 public TextView getPrice() {
  if(price==null){
   price=(TextView)view.findViewById(R.id.price);
  }
  return price;
 }
 public TextView getColor() {
  if(color==null){
   color=(TextView)view.findViewById(R.id.color);
  }
  return color;
 }
 public TextView getNprice() {
  if(nprice==null){
   nprice=(TextView)view.findViewById(R.id.nprice);
  }
  return nprice;
 }
 public LinearLayout getContent() {
  if(content==null){
   content=(LinearLayout)view.findViewById(R.id.content);
  }
  return content;
 }
 
 /**
  * Returns the TextView with id delete. As with every getter here, the reference is only found and
  * cached, and no click handling is attached.
  */
 public TextView getDelete() {
  if(delete==null){
   delete=(TextView)view.findViewById(R.id.delete);
  }
  return delete;
 }

 
 public TextView getTotalNum() {
  if(totalNum==null){
   totalNum=(TextView)view.findViewById(R.id.total_num);
  }
  return totalNum;
 }
 public TextView getTotalIntegral() {
  if(totalIntegral==null){
   totalIntegral=(TextView)view.findViewById(R.id.total_integral);
  }
  return totalIntegral;
 }
 
 public LinearLayout getItem_icon_layout(){
  if(item_icon_layout==null){
   item_icon_layout=(LinearLayout)view.findViewById(R.id.item_icon_layout);
  }
 
  return item_icon_layout;
 }
 /**
  * Field numbers follow the ids: totalpriceLayout1 reads R.id.totalprice1, and so on through 3. The
  * fourth panel is held in field totalprice4 and reached through getTotalPriceLayout4.
  */
 public RelativeLayout getTotalpriceLayout1() {
  if(totalpriceLayout1==null){
   totalpriceLayout1=(RelativeLayout)view.findViewById(R.id.totalprice1);
  }
  return totalpriceLayout1;
 }
 public RelativeLayout getTotalpriceLayout2() {
  if(totalpriceLayout2==null){
   totalpriceLayout2=(RelativeLayout)view.findViewById(R.id.totalprice2);
  }
  return totalpriceLayout2;
 }
 public TextView getSavePrice() {
  if(save_price==null){
   save_price=(TextView)view.findViewById(R.id.save_price);
  }
  return save_price;
 }
 public RelativeLayout getTotalPriceLayout4() {
  if(totalprice4==null){
   totalprice4=(RelativeLayout)view.findViewById(R.id.totalprice4);
  }
  return totalprice4;
 }
 public RelativeLayout getTotalpriceLayout3() {
  if(totalpriceLayout3==null){
   totalpriceLayout3=(RelativeLayout)view.findViewById(R.id.totalprice3);
  }
  return totalpriceLayout3;
 }
 /**
  * Eleven cached panels numbered 2 through 12, each paired with the id that has the same number.
  * There is no field or getter for number 1.
  */
 private RelativeLayout orderdetail2;
 private RelativeLayout orderdetail3;
 private RelativeLayout orderdetail4;
 private RelativeLayout orderdetail5;
 private RelativeLayout orderdetail6;
 private RelativeLayout orderdetail7;
 private RelativeLayout orderdetail8;
 private RelativeLayout orderdetail9;
 private RelativeLayout orderdetail10;
 private RelativeLayout orderdetail11;
 private RelativeLayout orderdetail12;
 /**
  * Each getter in this family follows the same lazy pattern. For example, the first
  * getOrderdetail5 call searches for orderdetail5 and stores it, and the second call returns the
  * stored panel.
  */
 public RelativeLayout getOrderdetail2() {
  if(orderdetail2==null){
	  orderdetail2=(RelativeLayout)view.findViewById(R.id.orderdetail2);
  }
  return orderdetail2;
 }
 public RelativeLayout getOrderdetail3() {
  if(orderdetail3==null){
	  orderdetail3=(RelativeLayout)view.findViewById(R.id.orderdetail3);
  }
  return orderdetail3;
 }
 public RelativeLayout getOrderdetail4() {
  if(orderdetail4==null){
	  orderdetail4=(RelativeLayout)view.findViewById(R.id.orderdetail4);
  }
  return orderdetail4;
 }
 public RelativeLayout getOrderdetail5() {
	  if(orderdetail5==null){
		  orderdetail5=(RelativeLayout)view.findViewById(R.id.orderdetail5);
	  }
	  return orderdetail5;
	 }
	 public RelativeLayout getOrderdetail6() {
	  if(orderdetail6==null){
		  orderdetail6=(RelativeLayout)view.findViewById(R.id.orderdetail6);
	  }
	  return orderdetail6;
	 }
	 public RelativeLayout getOrderdetail7() {
	  if(orderdetail7==null){
		  orderdetail7=(RelativeLayout)view.findViewById(R.id.orderdetail7);
	  }
	  return orderdetail7;
	 }
	 public RelativeLayout getOrderdetail8() {
	  if(orderdetail8==null){
		  orderdetail8=(RelativeLayout)view.findViewById(R.id.orderdetail8);
	  }
	  return orderdetail8;
	 }
	 public RelativeLayout getOrderdetail9() {
	  if(orderdetail9==null){
		  orderdetail9=(RelativeLayout)view.findViewById(R.id.orderdetail9);
	  }
	  return orderdetail9;
	 }
	 public RelativeLayout getOrderdetail10() {
	  if(orderdetail10==null){
		  orderdetail10=(RelativeLayout)view.findViewById(R.id.orderdetail10);
	  }
	  return orderdetail10;
	 }
	 public RelativeLayout getOrderdetail11() {
	  if(orderdetail11==null){
		  orderdetail11=(RelativeLayout)view.findViewById(R.id.orderdetail11);
	  }
	  return orderdetail11;
	 }
	 public RelativeLayout getOrderdetail12() {
	  if(orderdetail12==null){
		  orderdetail12=(RelativeLayout)view.findViewById(R.id.orderdetail12);
	  }
	  return orderdetail12;
	 }
	 
	 /**
	  * Eleven TextViews numbered 2 through 12, matching the ids infovalue2 to infovalue12. They
	  * are cached apart from the orderdetail panels even when they share a number.
	  */
	 private TextView infovalue2;
	 private TextView infovalue3;
	 private TextView infovalue4;
	 private TextView infovalue5;
	 private TextView infovalue6;
	 private TextView infovalue7;
	 private TextView infovalue8;
	 private TextView infovalue9;
	 private TextView infovalue10;
	 private TextView infovalue11;
	 private TextView infovalue12;
	 
	 /**
	  * A null result is not cached, so the wrapper can hold a layout without this id. Callers then
	  * get null back on every call.
	  */
	 public TextView getInfovalue2() {
		 if(infovalue2==null){
			 infovalue2=(TextView)view.findViewById(R.id.infovalue2);
		 }
		  return infovalue2;
		 }
	 public TextView getInfovalue3() {
		 if(infovalue3==null){
			 infovalue3=(TextView)view.findViewById(R.id.infovalue3);
		 }
		  return infovalue3;
		 }
	 public TextView getInfovalue4() {
		 if(infovalue4==null){
			 infovalue4=(TextView)view.findViewById(R.id.infovalue4);
		 }
		  return infovalue4;
		 }
	 public TextView getInfovalue5() {
		 if(infovalue5==null){
			 infovalue5=(TextView)view.findViewById(R.id.infovalue5);
		 }
		  return infovalue5;
		 }
	 public TextView getInfovalue6() {
		 if(infovalue6==null){
			 infovalue6=(TextView)view.findViewById(R.id.infovalue6);
		 }
		  return infovalue6;
		 }
	 public TextView getInfovalue7() {
		 if(infovalue7==null){
			 infovalue7=(TextView)view.findViewById(R.id.infovalue7);
		 }
		  return infovalue7;
		 }

	 public TextView getInfovalue8() {
		 if(infovalue8==null){
			 infovalue8=(TextView)view.findViewById(R.id.infovalue8);
		 }
		  return infovalue8;
		 }
	 
	 public TextView getInfovalue9() {
		 if(infovalue9==null){
			 infovalue9=(TextView)view.findViewById(R.id.infovalue9);
		 }
		  return infovalue9;
		 }
	 
	 public TextView getInfovalue10() {
		 if(infovalue10==null){
			 infovalue10=(TextView)view.findViewById(R.id.infovalue10);
		 }
		  return infovalue10;
		 }
	 public TextView getInfovalue11() {
		 if(infovalue11==null){
			 infovalue11=(TextView)view.findViewById(R.id.infovalue11);
		 }
		  return infovalue11;
		 }
	 public TextView getInfovalue12() {
		 if(infovalue12==null){
			 infovalue12=(TextView)view.findViewById(R.id.infovalue12);
		 }
		  return infovalue12;
		 } 
	 
	 
	 
	 
	 
	 /**
	  * A second numbered group, 2 through 12, read from the ids infova2 to infova12. These ids
	  * differ from the infovalue ones, so the two groups never share a cached widget.
	  */
	 private TextView infova2;
	 private TextView infova3;
	 private TextView infova4;
	 private TextView infova5;
	 private TextView infova6;
	 private TextView infova7;
	 private TextView infova8;
	 private TextView infova9;
	 private TextView infova10;
	 private TextView infova11;
	 private TextView infova12;
	 /**
	  * This getter and the ten after it repeat the lookup-then-cache steps. Changing a number here
	  * means changing both the field and the id it reads.
	  */
	 public TextView getInfova2() {
		 if(infova2==null){
			 infova2=(TextView)view.findViewById(R.id.infova2);
		 }
		  return infova2;
		 }
	 public TextView getInfova3() {
		 if(infova3==null){
			 infova3=(TextView)view.findViewById(R.id.infova3);
		 }
		  return infova3;
		 }
	 public TextView getInfova4() {
		 if(infova4==null){
			 infova4=(TextView)view.findViewById(R.id.infova4);
		 }
		  return infova4;
		 }
	 public TextView getInfova5() {
		 if(infova5==null){
			 infova5=(TextView)view.findViewById(R.id.infova5);
		 }
		  return infova5;
		 }
	 public TextView getInfova6() {
		 if(infova6==null){
			 infova6=(TextView)view.findViewById(R.id.infova6);
		 }
		  return infova6;
		 }
	 public TextView getInfova7() {
		 if(infova7==null){
			 infova7=(TextView)view.findViewById(R.id.infova7);
		 }
		  return infova7;
		 }

	 public TextView getInfova8() {
		 if(infova8==null){
			 infova8=(TextView)view.findViewById(R.id.infova8);
		 }
		  return infova8;
		 }
	 
	 public TextView getInfova9() {
		 if(infova9==null){
			 infova9=(TextView)view.findViewById(R.id.infova9);
		 }
		  return infova9;
		 }
	 
	 public TextView getInfova10() {
		 if(infova10==null){
			 infova10=(TextView)view.findViewById(R.id.infova10);
		 }
		  return infova10;
		 }
	 public TextView getInfova11() {
		 if(infova11==null){
			 infova11=(TextView)view.findViewById(R.id.infova11);
		 }
		  return infova11;
		 }
	 public TextView getInfova12() {
		 if(infova12==null){
			 infova12=(TextView)view.findViewById(R.id.infova12);
		 }
		  return infova12;
		 } 
	 
	 
}
