package com.qualefen.itembox.sdk.commons.codes;

/**
 * The Itembox SDK's result codes. The detail message is what the server and its URLs carry for a
 * code: an error parameter's name or value, a payment status, or a description.
 */
public enum ItemboxCode {

	/** The purchase page finished (nl URL). */
	SDK_I001("purchase completed"),
	/** The user cancelled on the purchase page (cl URL). */
	SDK_W001("purchase cancelled"),
	/** The user closed the purchase dialog. */
	SDK_W005("purchase dialog closed"),
	/** The purchase page could not be loaded. */
	SDK_E001("page load error"),
	/** No network. */
	SDK_E002("network offline"),
	/** An argument was missing or too long. */
	SDK_E004("invalid argument"),

	ITEMBOX_STATUS_REDY("ready"),
	ITEMBOX_STATUS_COMPLETE("complete"),
	ITEMBOX_STATUS_SERVER_ERR("server error"),
	ITEMBOX_STATUS_GAME_NG("game declined"),

	/** The payment status the status API gives once the payment is settled. */
	ITEMBOX_PAYMENT_STATUS_COMPLETE_SETTLEMENT("settled"),

	/** The name of the fl URL's error parameter; the codes below are its values. */
	ITEMBOX_ERR_PARAM("error"),
	ITEMBOX_ERR_MEINTENANCE("E001"),
	ITEMBOX_ERR_AUTH("E002"),
	ITEMBOX_ERR_PAYMENTID("E003"),
	ITEMBOX_ERR_PAYMENT_STATUS("E004"),
	ITEMBOX_ERR_PAYMENT_DEADLINE("E005"),
	ITEMBOX_ERR_PAYMENT_ID_NOTEXIST("E006"),
	ITEMBOX_ERR_PAYMENT_MOPITARID_NOTEXIST("E007"),
	ITEMBOX_ERR_PAYMENT_MOPITARID_FORMAT("E008"),
	ITEMBOX_ERR_PAYMENT_NO_ITEM("E009"),
	ITEMBOX_ERR_PAYMENT_QUALEFEN_RIDIRECT("E010"),
	ITEMBOX_ERR_OTHER("E999");

	private final String detailMessage;

	private ItemboxCode(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getDetailMessage() {
		return detailMessage;
	}
}
