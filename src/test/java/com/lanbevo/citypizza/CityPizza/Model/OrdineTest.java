/*
 * Checks Ordine.calcolaPrice on one order built by hand in Utility.mem(): a 6.50 dish, a 5.00
 * coupon of type V, 5.00 user credit, a 0.50 payment extra and a 1.50 delivery point. The app is
 * started first so that Utility.mem() and its order exist. The asserts show the first flag applies
 * the coupon and credit, the second the credit, and Delivery "0" leaves out the point's price.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import static org.junit.Assert.assertEquals;

import com.lanbevo.citypizza.CityPizza.AppTest;
import com.lanbevo.citypizza.CityPizza.Core.User;
import com.lanbevo.citypizza.CityPizza.Core.Utility;

import org.junit.Test;

/** The order's price rule (Ordine.calcolaPrice): items, coupon, credit (never below zero), payment extra, delivery. */
public class OrdineTest extends AppTest {

    @Test
    public void creditStopsAtZeroBeforePaymentExtraAndDeliveryAreAdded() {
        startApp();
        Ordine o = Utility.mem().ordine;
        Pietanza margherita = new Pietanza();
        margherita.feb = "F";
        margherita.price = 6.50;
        margherita.quantita = 1;
        o.pietanze.add(margherita);
        o.coupon = new CouponItem();
        o.coupon.tipo = "V";
        o.coupon.value = 5;
        Utility.mem().u = new User();
        Utility.mem().u.credito = 5.0;
        o.payType = new TipoPagamento();
        o.payType.extra = 0.50;
        // With Delivery "1" the delivery point's 1.50 is added to the total.
        o.payType.Delivery = "1";
        o.puntoConsegna = new PuntoConsegna();
        o.puntoConsegna.id = "2";
        o.puntoConsegna.prezzo = 1.50;

        assertEquals(2.00, o.calcolaPrice(true, true), 0.001); // 6.50 - 5.00 = 1.50, credit -> 0, + 0.50 + 1.50
        // 6.50 - 5.00 coupon + 0.50 + 1.50 = 3.50, so with false as the second argument the credit
        // is not applied.
        assertEquals(3.50, o.calcolaPrice(true, false), 0.001);
        // 6.50 + 0.50 + 1.50 = 8.50: with false as the first argument neither coupon nor credit is
        // taken off.
        assertEquals(8.50, o.calcolaPrice(false, false), 0.001);
        o.payType.Delivery = "0"; // paid at pickup: no delivery
        // 6.50 - 5.00 - 5.00 stops at 0, then only the 0.50 extra is added, because nothing is
        // charged for delivery.
        assertEquals(0.50, o.calcolaPrice(true, true), 0.001);
    }
}
