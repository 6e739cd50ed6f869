/*
 * Fills public fields with the data of a product-list response while a SAX parser runs, and
 * callers read those fields once parsing ends. startElement matches each tag by its local name. A
 * tag either copies header attributes into plain fields or creates a record and appends it to the
 * list that an earlier tag opened. So "productlist" must come before its "product" tags,
 * "catelist" or "brand" before "item", and "allcatelist" before the "cate" tags it should collect.
 * Every value is kept as the raw attribute string, and getValue gives null for any attribute the
 * tag lacks.
 */
package com.britenix.android.lining.handler;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析商品信息
 */
public class ProductListHandler extends DefaultHandler {
	
	/**
	 * 返回结果
	 */
	public String result;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 描述
	 */
	public String des;
	/**
	 * 总页数
	 */
	public String pageCount = "0";
	/**
	 * 当前页码
	 */
	public String curPage = "0";
	/**
	 * 总数
	 */
	public String totalCount = "0";
	/**
	 * 商品url
	 */
	public String url;
	/**
	 * 提交方式
	 */
	public String method;
	/**
	 * 商品
	 */
	public Product product = null;
	/**
	 * 商品集合
	 */
	public List<Product> productList = null;
	/**
	 * 类别
	 */
	public Cate cate = null;
	/**
	 * 类别集合
	 */
	public ArrayList<Cate> cateList = null;
	/**
	 * 所有类别
	 */
	public AllCate allCate = null;
	/**
	 * 所有类别集合
	 */
	public ArrayList<AllCate> allCateList = null;
	/**
	 * 标记
	 */
	private boolean flag;
	/**
	 * 价格区间集合
	 */
	public ArrayList<Price> prices;
	/**
	 * 价格区间
	 */
	public Price price;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Each parse starts with an empty price list, so "price" tags still have a list to join
		// when no "prices" tag comes before them. A "prices" tag later replaces this list.
		prices = new ArrayList<Price>();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("price")) {
		}
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("home")) {// 根目录
			// The root element holds the response status and its messages.
			this.result = attributes.getValue("result");
			this.title = attributes.getValue("title");
			this.des = attributes.getValue("des");
			Log.e("result + title + des", result+","+title+","+des);
		} else if (localName.equals("productlist")) {// 商品列表
			// A new list is made for each "productlist" tag, so a second such tag drops the
			// products collected before it.
			this.productList = new ArrayList<Product>();
			this.url = attributes.getValue("url");
			this.method = attributes.getValue("method");
			// These replace the "0" defaults with the raw attributes. If the tag has no
			// "pagecount", pageCount becomes null.
			this.pageCount = attributes.getValue("pagecount");
			this.curPage = attributes.getValue("curpage");
			this.totalCount = attributes.getValue("totalcount");
			Log.e("pageCount + curPage + totalCount", pageCount+","+curPage+","+totalCount);
		} else if (localName.equals("product")) {// 单个商品
			this.product = new Product();
			product.productCode = attributes.getValue("productcode");
			product.name = attributes.getValue("name");
			product.price = attributes.getValue("price");
			product.styleCount = attributes.getValue("stylecount");
			product.imgUrl = attributes.getValue("imgurl");
			product.isNew = attributes.getValue("isnew");
			product.isTeHui = attributes.getValue("istehui");
			product.sale = attributes.getValue("sale");
			product.isPoint = attributes.getValue("ispoint");
			// The product is added to the list from the latest "productlist" tag. It also stays in
			// the product field.
			productList.add(product);
		} else if (localName.equals("catelist")) {// 类别列表
			this.cateList = new ArrayList<Cate>();
			// The "productlist", "catelist" and "allcatelist" tags all write url, so the last one
			// parsed decides its value.
			this.url = attributes.getValue("url");
		} else if (localName.equals("allcatelist")) {
			this.allCateList = new ArrayList<AllCate>();
			this.url = attributes.getValue("url");
			// The flag is not cleared again during the parse, so every later "cate" tag becomes an
			// AllCate.
			this.flag = true;
		} else if (localName.equals("cate") && flag == true) {
			this.allCate = new AllCate();
			allCate.name = attributes.getValue("name");
			allCate.parentid = attributes.getValue("parentid");
			allCate.cateId = attributes.getValue("cateid");
			allCate.count = attributes.getValue("count");
			allCateList.add(allCate);
			
			Log.e("allCate + cate.cateId + cate.count", allCate.name+","+allCate.parentid+","+allCate.cateId + "," + allCate.count);
			
		} else if (localName.equals("brand")) {
			// A "brand" tag starts a new cateList in place of the one a "catelist" tag made. Items
			// go into whichever list was created last.
			this.cateList = new ArrayList<Cate>();
		} else if (localName.equals("item")) {
			this.cate = new Cate();
			cate.name = attributes.getValue("name");
			// The item's "key" attribute becomes cateId. The count field is not set here, so it
			// stays null.
			cate.cateId = attributes.getValue("key");
			cateList.add(cate);
		} else if (localName.equals("prices")) {
			// A "prices" tag drops the price ranges collected so far and starts again.
			this.prices = new ArrayList<Price>();
		} else if (localName.equals("price")) {
			this.price = new Price();
			price.minPrice = attributes.getValue("min");
			price.maxPrice = attributes.getValue("max");
			price.name = attributes.getValue("name");
			Log.e("priceName", price.name);
			// Each range is added in document order. The same object also stays in the price
			// field.
			prices.add(price);
		}
	}

	/**
	 * 商品信息
	 */
	public static class Product {
		/**
		 * 商品编码
		 */
		public String productCode;
		/**
		 * 商品名称
		 */
		public String name;
		/**
		 * 商品价格
		 */
		public String price;
		/**
		 * 商品图片地址
		 */
		public String imgUrl;
		/**
		 * 是否最新：0为否，1为是
		 */
		public String isNew;
		/**
		 * 是否特价：0为否，1为是
		 */
		public String isTeHui;
		/**
		 * 特价折扣
		 */
		public String sale;
		/**
		 * 是否赠品：0为否，1为是
		 */
		public String isPoint;
		/**
		 * 多少件
		 */
		public String styleCount;
	}

	/**
	 * 类别信息
	 */
	public static class Cate implements Serializable {

		/**
		 * 名称
		 */
		public String name;
		/**
		 * 类别编码
		 */
		public String cateId;
		/**
		 * 数量
		 */
		public String count;
	}

	/**
	 * 所有类别
	 */
	public static class AllCate implements Serializable {
		/**
		 * 父类编号
		 */
		public String parentid;
		/**
		 * 名称
		 */
		public String name;
		/**
		 * 类别编号
		 */
		public String cateId;
		/**
		 * 数量
		 */
		public String count;
	}
	
	/**
	 * 价格区间
	 */
	public static class Price implements Serializable {
		/**
		 * The lower bound, upper bound and display name of a price range, all kept as attribute
		 * strings.
		 */
		public String minPrice;
		public String maxPrice;
		public String name;
	}
}
