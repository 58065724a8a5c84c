/*
 * Stand-in for the app's checkout server, which can't be had here: the two calls of
 * RetrofitInstance.RetrofitInterface, served on this machine (127.0.0.1) by the JDK's HTTP server.
 * POST /getOrderId {"amount": "599"} issues an order for that amount; POST
 * /updateTransactionStatus {"order_id", "pay_id", "signature"} answers "success" once for an
 * order it issued, and marks it paid.
 * Start it with: mvn -q compile exec:java -Dexec.mainClass=checkoutserver.CheckoutServerKt [-Dexec.args=PORT]
 */
package checkoutserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class CheckoutServer(port: Int = 0) {
    private class IssuedOrder(val amount: Long, var paid: Boolean = false)

    private val gson = Gson()
    private val orders = HashMap<String, IssuedOrder>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/getOrderId") { exchange ->
            val amount = body(exchange)?.text("amount")?.toLongOrNull()
            if (amount == null || amount <= 0) {
                answer(exchange, 400, mapOf("error" to "amount must be a positive number"))
            } else {
                val orderId = "order_" + UUID.randomUUID().toString().replace("-", "").take(14)
                synchronized(orders) { orders[orderId] = IssuedOrder(amount) }
                answer(exchange, 200, mapOf("keyId" to KEY_ID, "orderId" to orderId))
            }
        }
        server.createContext("/updateTransactionStatus") { exchange ->
            val fields = body(exchange)
            val orderId = fields?.text("order_id")
            val confirmed = fields?.text("pay_id") != null && fields.text("signature") != null &&
                synchronized(orders) {
                    val order = orders[orderId]
                    if (order == null || order.paid) false else { order.paid = true; true }
                }
            answer(exchange, 200, if (confirmed) "success" else "failed")
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun body(exchange: HttpExchange): JsonObject? =
        try {
            gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        } catch (e: Exception) {
            null
        }

    private fun JsonObject.text(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun answer(exchange: HttpExchange, status: Int, value: Any) {
        val bytes = gson.toJson(value).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val KEY_ID = "rzp_test_checkout_stand_in"
    }
}

fun main(args: Array<String>) {
    val server = CheckoutServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Checkout server stand-in on ${server.url}")
}
