/*
 * Builds one SuitCompagesBean for a package product from a SAX stream. Start tags create records,
 * such as the group header in fits, images, goods items, their colours and each colour's sizes,
 * and add them to the list of the enclosing level. End tags attach the finished lists to their
 * parents: sizes to the colour when "color" ends, colours to the item when "colors" ends, images
 * when "imglist" ends, and items to the bean when "home" ends. Text from all elements collects in
 * buff, but only the text of "description" is kept. So nesting order matters: "home" before
 * "goodsitem", "goodsitem" before "color", and "sizes" before "size".
 */
package com.britenix.android.lining.handler;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析套装信息
 */
public class SuitCompagesHandler extends DefaultHandler {
	private String result;
	private String title;
	private String des;
	/**
	 * True only between the start and the end of a "description" element.
	 */
	private boolean isDescription = false;
	/**
	 * Created in startDocument, which must run before characters can append to it.
	 */
	private StringBuffer buff=null;
	private ArrayList<String> notes;
	/**
	 * Created once with the handler and never replaced, so parsing again with the same instance
	 * writes into the same bean.
	 */
	private SuitCompagesBean compagesBean = new SuitCompagesBean();
	private SuitCompagesBean.Products products;
	public SuitCompagesBean.Fits fits;
	private SuitCompagesBean.Images images;
	/**
	 * Also created only once, so images from every parse with this instance end up in one list.
	 */
	private ArrayList<SuitCompagesBean.Images> imageList = new ArrayList<SuitCompagesBean.Images>();
	private SuitCompagesBean.Product product;
	private SuitCompagesBean.Product.Color color;
	private SuitCompagesBean.Product.Size size;
	private ArrayList<SuitCompagesBean.Product> productList;
	private ArrayList<SuitCompagesBean.Product.Color> colorList;
	private ArrayList<SuitCompagesBean.Product.Size> sizeList;
	public String sku;
	public String productcode;
	private String name;
	public String description;
	/**
	 * Null until a "discount" tag starts. Each "discount" tag replaces it, so only the items of
	 * the last one remain.
	 */
	public ArrayList<String> infos;
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text from every element lands in buff. It is cleared when a "description" element starts
		// and when it ends.
		buff.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("description")) {
			if (isDescription) {
				// description gets the text since its start, whitespace included.
				description = buff.toString();
			}
			// The buffer is emptied after every description, whether or not the flag was set.
			buff.setLength(0);
			this.isDescription = false;
		} else if (localName.equals("goodsitem")) {
			// The item is added when it closes, after its colours were attached when "colors"
			// ended.
			productList.add(product);

		} else if (localName.equals("home")) {
			// The product list is handed to the bean only when the root element closes.
			compagesBean.setProduct(productList);

		} else if (localName.equals("imglist")) {

			compagesBean.setImageList(imageList);
		}else if (localName.equals("color")) {
			// The colour gets the list built by the most recent "sizes" tag.
			color.setSizelist(sizeList);
		}else if (localName.equals("colors")) {
			product.setColorList(colorList);
		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		notes = new ArrayList<String>();
		buff = new StringBuffer();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Logs the local name of every start tag at error level.
		Log.e("localname+*************",localName);
		if (localName.equals("group")) {
			fits = new SuitCompagesBean.Fits();
			fits.setFitid(attributes.getValue("groupid"));
			fits.setStartTime(attributes.getValue("starttime"));
			fits.setEndTime(attributes.getValue("endtime"));
			fits.setPrice(attributes.getValue("amount"));
			fits.setTitle(attributes.getValue("name"));
		} else if (localName.equals("img")) {
			images = new SuitCompagesBean.Images();
			images.setBigimageurl(attributes.getValue("bigimageurl"));
			images.setSmallimageurl(attributes.getValue("smallimgurl"));
			images.setNote(attributes.getValue("note"));
			imageList.add(images);
		} else if (localName.equals("goodsitem")) {
			product = new SuitCompagesBean.Product();
			// A new colour list for each goods item keeps the colours of different items apart.
			colorList = new ArrayList<SuitCompagesBean.Product.Color>();
			product.setPrice(attributes.getValue("price"));
			product.setProductcode(attributes.getValue("goodsStyleId"));
			product.setGroprice(attributes.getValue("groprice"));
			product.setTitle(attributes.getValue("name"));
			product.setImageurl(attributes.getValue("url"));
		} else if (localName.equals("color")) {// 商品属性
			color = new SuitCompagesBean.Product.Color();
			color.setId(attributes.getValue("goodsId"));
			color.setValue(attributes.getValue("name"));
			color.setImgurl(attributes.getValue("imageurl"));
			colorList.add(color);
		} else if (localName.equals("sizes")) {
			sizeList = new ArrayList<SuitCompagesBean.Product.Size>();
		} else if (localName.equals("size")) { // 属性选项
			size = new SuitCompagesBean.Product.Size();
			size.setId(attributes.getValue("code"));
			size.setValue(attributes.getValue("name"));
			size.setSum(attributes.getValue("stock"));
			sizeList.add(size);
		} else if (localName.equals("home")) {
			this.result = attributes.getValue("result");
			this.des = attributes.getValue("des");
			this.title = attributes.getValue("title");
			// The product list is created at the root's start so that goods items can be added to
			// it as they close.
			productList = new ArrayList<SuitCompagesBean.Product>();
		}else if (localName.equals("description")) {
			buff.setLength(0);
			isDescription = true;
		}else if(localName.equals("discount")){
			infos=new ArrayList<String>();
		}else if(localName.equals("item")){
			// Each discount "item" adds its "info" attribute, which may be null, to the current
			// infos list.
			infos.add(attributes.getValue("info"));
		}
		// DefaultHandler's startElement does nothing, so calling it after the branches changes no
		// result.
		super.startElement(uri, localName, qName, attributes);
	}

	public String getResult() {
		return result;
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}

	public SuitCompagesBean getCompagesBean() {
		return compagesBean;
	}
}
