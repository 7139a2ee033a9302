/*
 * Response envelope holding a status flag, error fields and a CanBuy payload with integer buy
 * type, availability and price.
 */
package com.obnerel.reader.bean;

public class RCanBuyResult {

	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public CanBuy resultData;
	public class CanBuy{
		public int buyType;
		public int canBuy;
		public int price;
	}
}
