/*
 * Retrofit endpoints on the checkout server; the leading slashes resolve each path from the host
 * root, ignoring any path in the base URL.
 */
package com.zenreria.angurapp.payment

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitInstance {
    interface RetrofitInterface {
        @POST("/getOrderId")
        fun getOrderId(@Body hashMap: HashMap<String, String>): Call<Order>

        @POST("/updateTransactionStatus")
        fun updateTransaction(@Body param:HashMap<String,String>):Call<String>

    }
}
