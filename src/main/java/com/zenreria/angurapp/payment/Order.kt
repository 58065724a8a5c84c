/*
 * A Gson-filled order: the key id and order id default to empty when absent.
 */
package com.zenreria.angurapp.payment

class Order {
    var keyId = ""
        private set
    var orderId = ""
        private set
}
