/*
 * Answer type of the promo code call; it adds nothing to RawApiAnswer.
 */
package com.dranomex.leader.cpm.communicator;

public class RawActivatePromocode extends RawApiAnswer {
}
