/*
 * Parses the cart and order-submit XML with SAX into lists of addresses, delivery times, orders,
 * price pairs and stock pairs, which callers read through the getters after parsing. startElement
 * builds one object per element from its attributes, while boolean flags record which container
 * (order, skus, priceinfo, plittype, stockouts, discount, splitorder, fullgive) is open.
 * endElement clears those flags and attaches finished lists to the current order. Each item
 * element goes to the list of the first flag combination that matches. startDocument creates every
 * list, so the getters return null until parsing has begun.
 */
package com.britenix.android.lining.handler;

import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.others.FullgiveProduct;
import com.britenix.android.lining.others.OderListPojo;
import com.britenix.android.lining.others.OrderdetailsPojo;
import com.britenix.android.lining.others.SendTimePojo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 购物车数据解析
 * 
 */
public class CartOrderSubmitHandler extends DefaultHandler {
	private String userbank;
	private String result, title, ordercount;
	private ArrayList<AddressPojo> addrList;
	private AddressPojo addressPojo;

	private ArrayList<SendTimePojo> sendTimeList;
	private SendTimePojo sendTimePojo;

	/**
	 * Orders are added as each order element closes; a splitorder start replaces this with an
	 * empty list, dropping orders read before it.
	 */
	private ArrayList<OderListPojo> oderList;
	private OderListPojo oderListPojo;

	private ArrayList<OrderdetailsPojo> plittype;
	private ArrayList<OrderdetailsPojo> stockouts;
	/**
	 * Cart-level price pairs: items that no other branch takes land here, and a priceinfo outside
	 * any order resets it.
	 */
	private ArrayList<OrderdetailsPojo> priceinfo;
	/**
	 * Price pairs of the order being parsed: a new list starts at each priceinfo inside an order
	 * and is handed to that order when the priceinfo closes.
	 */
	private ArrayList<OrderdetailsPojo> priceinfo_temp;
	private ArrayList<OrderdetailsPojo> list_stockouts;
	private ArrayList<OrderdetailsPojo> list_splitorder;
	/**
	 * Replaced at every skus start, so getSkus returns the last skus block read.
	 */
	private ArrayList<OrderdetailsPojo> skus;
	private ArrayList<OrderdetailsPojo> discounts;
	/**
	 * Never reset within a document, so items from every fullgive block accumulate.
	 */
	private ArrayList<FullgiveProduct> fullgives;
	private OrderdetailsPojo orderdetailsPojo;
	/**
	 * True between an order's start and end; the other isRead flags likewise mark an open
	 * container of the matching name.
	 */
	private boolean isReadOderToken;
	private boolean isReadPriceinfo = false;
	private boolean isReadPlittype = false;
	private boolean isReadStockouts = false;
	private boolean isReadDisCount = false;
	private boolean isReadFullgive = false;
	private boolean isReadsplitorder = false;
	private boolean isReadSkuToken = false;
	private String isshow;
	/**
	 * 开始文档
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Runs at the start of each parse, so reusing the handler starts from empty lists instead
		// of appending.
		addrList = new ArrayList<AddressPojo>();
		sendTimeList = new ArrayList<SendTimePojo>();
		oderList = new ArrayList<OderListPojo>();
		plittype = new ArrayList<OrderdetailsPojo>();
		stockouts = new ArrayList<OrderdetailsPojo>();
		priceinfo = new ArrayList<OrderdetailsPojo>();
		priceinfo_temp = new ArrayList<OrderdetailsPojo>();
		skus = new ArrayList<OrderdetailsPojo>();
		discounts = new ArrayList<OrderdetailsPojo>();
		list_stockouts = new ArrayList<OrderdetailsPojo>();
		list_splitorder = new ArrayList<OrderdetailsPojo>();
		fullgives = new ArrayList<FullgiveProduct>();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if ("priceinfo".equals(localName)) {
			if (isReadOderToken) {
				if (isReadPriceinfo) {
					// Only an order-level priceinfo needs this hand-off; cart-level items already
					// went straight into priceinfo.
					oderListPojo.setPriceinfo(priceinfo_temp);
					isReadPriceinfo = false;
				}
			}
		} else if ("skus".equals(localName)) {// 订单商品
			if (isReadOderToken) {
				if (isReadSkuToken) {
					// Inside a splitorder this list stays empty, because those sku items went to
					// list_splitorder instead.
					oderListPojo.setSkus(skus);
					isReadSkuToken = false;// 停止解析skus节点下的数据
				}
			}
		} else if ("order".equals(localName)) {
			// An order is added only when it closes, after its skus and priceinfo lists were
			// attached.
			oderList.add(oderListPojo);
			isReadOderToken = false;
		} else if ("plittype".equals(localName)) {
			isReadPlittype = false;
		} else if ("discount".equals(localName)) {
			isReadDisCount = false;
		} else if ("stockouts".equals(localName)) {
			isReadStockouts = false;
		} else if ("splitorder".equals(localName)) {
			isReadsplitorder = false;

		} else if ("fullgive".equals(localName)) {
			isReadFullgive = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if ("address".equals(localName)) {
			addressPojo = new AddressPojo();
			addressPojo.setUid(attributes.getValue("uid"));
			addressPojo.setUid(attributes.getValue("addressid"));
			addressPojo.setFullname(attributes.getValue("fullname"));
			addressPojo.setProvince(attributes.getValue("province"));
			addressPojo.setCity(attributes.getValue("city"));
			addressPojo.setArea(attributes.getValue("area"));
			addressPojo.setAddressdetail(attributes.getValue("addressdetail"));
			addressPojo.setPost(attributes.getValue("post"));
			addressPojo.setMobile(attributes.getValue("mobile"));
			addressPojo.setPhone(attributes.getValue("phone"));
			addrList.add(addressPojo);
		}
		if ("time".equals(localName)) {
			sendTimePojo = new SendTimePojo();
			sendTimePojo.setId(attributes.getValue("id"));
			sendTimePojo.setTimedes(attributes.getValue("timedes"));
			sendTimeList.add(sendTimePojo);
		} else if ("userbank".equals(localName)) {
			userbank = attributes.getValue("value");
		} else if ("home".equals(localName)) {
			result = attributes.getValue("result");
			title = attributes.getValue("title");
		} else if ("splitorder".equals(localName)) {
			isReadsplitorder = true;
			oderList = new ArrayList<OderListPojo>();
		} else if ("order".equals(localName)) {// 订单
			oderListPojo = new OderListPojo();
			isReadOderToken = true;
			oderListPojo.setName(attributes.getValue("name"));
			oderListPojo.setMin(attributes.getValue("min"));
			oderListPojo.setMax(attributes.getValue("max"));

		} else if ("skus".equals(localName)) {
			skus = new ArrayList<OrderdetailsPojo>();
			isReadSkuToken = true;// 开始解析skus节点下的数据
		} else if ("item".equals(localName)) {
			// A fresh object for every item; the branches below pick its list, and a branch that
			// adds it nowhere discards it.
			orderdetailsPojo = new OrderdetailsPojo();
			// splitorder outranks every other flag: inside it only items within both an order and
			// its skus are kept, in list_splitorder, and any other item is dropped.
			if (isReadsplitorder) {
				if (isReadOderToken) {
					if (isReadSkuToken) {
						orderdetailsPojo.setKey(attributes.getValue("sku"));
						orderdetailsPojo.setValue(attributes.getValue("amout"));

						list_splitorder.add(orderdetailsPojo);

					}

				}
			} else if (isReadFullgive) {// 全满赠

				// Full-gift items use their own type with six attributes instead of a key/value
				// pair.
				FullgiveProduct fullgiveProduct = new FullgiveProduct();
				fullgiveProduct.k = attributes.getValue("k");
				fullgiveProduct.v = attributes.getValue("v");
				fullgiveProduct.num = attributes.getValue("num");
				fullgiveProduct.goodsName = attributes.getValue("goodsName");
				fullgiveProduct.microPicturePath = attributes.getValue("microPicturePath");
				fullgiveProduct.goodsStyleId = attributes.getValue("goodsStyleId");
				fullgives.add(fullgiveProduct);

			} else if (isReadOderToken && isReadSkuToken) {// 下单
				orderdetailsPojo.setKey(attributes.getValue("sku"));
				orderdetailsPojo.setValue(attributes.getValue("amout"));
				skus.add(orderdetailsPojo);
			} else if (isReadOderToken && isReadPriceinfo) {// 层叠
				orderdetailsPojo.setKey(attributes.getValue("k"));
				orderdetailsPojo.setValue(attributes.getValue("v"));
				priceinfo_temp.add(orderdetailsPojo);
			} else if (isReadPlittype) {
				orderdetailsPojo.setKey(attributes.getValue("k"));
				orderdetailsPojo.setValue(attributes.getValue("v"));
				plittype.add(orderdetailsPojo);
			} else if (isReadStockouts) {// 缺货

				orderdetailsPojo.setKey(attributes.getValue("sku"));
				orderdetailsPojo.setValue(attributes.getValue("amout"));
				stockouts.add(orderdetailsPojo);
			} else if (isReadDisCount) {
				orderdetailsPojo.setKey(attributes.getValue("k"));
				orderdetailsPojo.setValue(attributes.getValue("v"));
				discounts.add(orderdetailsPojo);

			} else {
				// Fallback for an item under no open container or inside a cart-level priceinfo:
				// its k and v become a cart price pair.
				orderdetailsPojo.setKey(attributes.getValue("k"));
				orderdetailsPojo.setValue(attributes.getValue("v"));
				priceinfo.add(orderdetailsPojo);
			}

		} else if ("priceinfo".equals(localName)) {
			// The same element name means two things: inside an order it starts a per-order list,
			// outside it resets the cart list.
			if (isReadOderToken) {
				isReadPriceinfo = true;
				priceinfo_temp = new ArrayList<OrderdetailsPojo>();// 下单层叠

			} else {
				priceinfo = new ArrayList<OrderdetailsPojo>();// 购物车层叠

			}

		} else if ("plittype".equals(localName)) {
			isReadPlittype = true;
			// getIsshow returns the value from the last plittype element read.
			isshow = attributes.getValue("isshow");
			plittype = new ArrayList<OrderdetailsPojo>();
		} else if ("stockouts".equals(localName)) {
			isReadStockouts = true;
			stockouts = new ArrayList<OrderdetailsPojo>();
		} else if ("discount".equals(localName)) {
			isReadDisCount = true;
			discounts = new ArrayList<OrderdetailsPojo>();
		} else if ("data".equals(localName)) {
			ordercount = attributes.getValue("ordercount");
		} else if ("fullgive".equals(localName)) {
			isReadFullgive = true;
		}

	}

	// 地址集合
	public ArrayList<AddressPojo> getAddrList() {
		// The getters return the handler's own lists, so callers see whatever a later parse puts
		// into them.
		return addrList;
	}

	// 送货时间段集合
	public ArrayList<SendTimePojo> getSendTimeList() {
		return sendTimeList;
	}

	public String getResult() {
		return result;
	}

	public String getTitle() {
		return title;
	}

	public String getUserbank() {
		return userbank;
	}

	// 下单
	public ArrayList<OderListPojo> getOderList() {

		return oderList;
	}

	// 层叠
	public ArrayList<OrderdetailsPojo> getPlittype() {
		return plittype;
	}

	// 缺货
	public ArrayList<OrderdetailsPojo> getStockouts() {
		return stockouts;
	}

	// 订单拆分
	public ArrayList<OrderdetailsPojo> getList_splitorder() {

		return list_splitorder;
	}

	// 购物车层叠
	public ArrayList<OrderdetailsPojo> getPriceinfo() {

		return priceinfo;
	}

	public String getOrdercount() {
		return ordercount;
	}
	//获取全满赠
	public ArrayList<FullgiveProduct> getFullgives(){
		
		return fullgives;
	}

	public ArrayList<OrderdetailsPojo> getDiscounts() {

		return discounts;
	}

	public ArrayList<OrderdetailsPojo> getSkus() {
		return skus;
	}

	//层叠是否显示
	public String  getIsshow(){
		return isshow;
	}
}
