/*
 * Reads the response to an order submission. Each order element becomes a SplitorderPojo in the
 * split order list, each time element a SendTimePojo in the delivery time list, and home supplies
 * the result, title, description and shipping amount. startDocument creates both lists, so each
 * parse starts empty. All values come from attributes, and text is ignored.
 */
package com.britenix.android.lining.handler;

import com.britenix.android.lining.others.SendTimePojo;
import com.britenix.android.lining.others.SplitorderPojo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderResultXMLHandler extends DefaultHandler {
    
    private String result;
    
    private SplitorderPojo splitorderPojo;
    private ArrayList<SplitorderPojo> splitorderResult;
    private String order_id;
    private SendTimePojo sendTimePojo;
    public ArrayList<SendTimePojo> sendTimeList;
    /**
     * The empty-string defaults hold only until home is seen; home then stores the attribute,
     * which is null if absent.
     */
    private String des = "";
    private String title;
    private String shippingamount = "";
    public String getShippingamount() {
		return shippingamount;
	}

	public void setShippingamount(String shippingamount) {
		this.shippingamount = shippingamount;
	}

	@Override
    public void startDocument() throws SAXException {
        // DefaultHandler's startDocument does nothing, so skipping super loses no behaviour.
        splitorderResult = new ArrayList<SplitorderPojo>();
        sendTimeList = new ArrayList<SendTimePojo>();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        
        if ("splitorder".equals(localName)) {
            setSplitorderResult(splitorderResult);
        }
        
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attr) throws SAXException {
        if ("order".equals(localName)) {
            splitorderPojo = new SplitorderPojo();
            splitorderPojo.setOrderid(attr.getValue("orderid"));
            splitorderPojo.setName(attr.getValue("name"));
            splitorderPojo.setMin(attr.getValue("min"));
            splitorderPojo.setMax(attr.getValue("max"));
            splitorderPojo.setMoney(attr.getValue("money"));
            splitorderPojo.setK(attr.getValue("k"));
            // Replaced by each order, so with orders "A" then "B", getOrderId returns "B".
            order_id = attr.getValue("orderid");
            splitorderResult.add(splitorderPojo);
        }else if ("home".equals(localName)) {
            result = attr.getValue("result");
            title = attr.getValue("title");
            des = attr.getValue("des");
            shippingamount = attr.getValue("shippingamount");
        }else if ("time".equals(localName)) {
            sendTimePojo = new SendTimePojo();
            sendTimePojo.setId(attr.getValue("id"));
            sendTimePojo.setTimedes(attr.getValue("timedes"));
            sendTimeList.add(sendTimePojo);
        }
        
    }

    public ArrayList<SplitorderPojo> getSplitorderResult() {
        return splitorderResult;
    }

    public void setSplitorderResult(ArrayList<SplitorderPojo> splitorderResult) {
        this.splitorderResult = splitorderResult;
    }

    public String getResult() {
        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getOrderId(){
        return order_id;
    }
    
    public String getDes(){
        return des;
    }
    
}
