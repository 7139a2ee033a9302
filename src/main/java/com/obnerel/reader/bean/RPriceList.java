/*
 * Response envelope carrying a list of PriceBean entries, each made up of an integer id, price,
 * score and enable flag.
 */
package com.obnerel.reader.bean;

import java.util.List;

public class RPriceList {

	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public List<PriceBean> resultData;
	public class PriceBean{
		public  int score;
		public  int id;
		public  int price;
		public  int enable;
	}
}
