/*
 * HTTPS GET and POST helpers that block the calling thread and return the response body as one
 * string. They return an empty string when the status is outside 200–299.
 */
package jp.talrevan.common

import android.util.Log
import java.io.BufferedInputStream
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection

fun getHttpResource(url: String): String {
    val con = URL(url).openConnection() as HttpsURLConnection
    // HTTPメソッドとタイムアウトの設定
    con.requestMethod = "GET"
    // The connect time limit is 3 s and the read limit is 5 s; hitting either throws instead of
    // returning an empty string.
    con.connectTimeout = 3000
    con.readTimeout = 5000
    con.instanceFollowRedirects = true

    // HTTP接続開始
    con.connect()

    if (con.responseCode in 200..299) {
        // HTTPレスポンスコードが正常を表す範囲へ収まっているときのみ受け取り
        val result = StringBuilder()
        // forEachLine strips line terminators, so a body with several lines comes back joined into
        // a single line.
        InputStreamReader(BufferedInputStream(con.inputStream)).forEachLine { result.append(it) }
        con.disconnect()

        return result.toString()
    } else {
        Log.d("Http", con.responseCode.toString())
        Log.d("Http", con.responseMessage)
        con.disconnect()
        return ""
    }
}

fun postHttpResource(url: String, params: Map<String, String>): String {
    /*
     * POSTメソッドで送信する場合は URLにパラメータを実装しないでダメ！！
     * 下記みたいにパラメータをつけてはいけない
     *   url += "?prm01=param01&prm02=param02&prm03=param03";
     * POSTメソッドでパラメータを送信する場合は HTTPコネクションの
     * リクエストボディにパラメータ情報を加える
     */

    // リクエストボディ用文字列
    var request_body = ""

    for ((k, v) in params) {
        request_body += "&" + k + "=" + v
    }
    // Drops the leading &, so {a=1, b=2} becomes a=1&b=2. An empty map makes substring(1) throw
    // here.
    request_body = request_body.substring(1)
    Log.d("param", request_body)

    // HTTP通信開始
    val con = URL(url).openConnection() as HttpsURLConnection

    // リクエストの設定
    con.requestMethod = "POST"
    con.connectTimeout = 3000
    con.readTimeout = 5000
    // Redirects are not followed, so a 3xx reply falls into the error branch and yields an empty
    // string.
    con.instanceFollowRedirects = false

    // リクエストボディを追加する場合は以下の行が必須
    con.doOutput = true

    con.connect()

    // The body must be written and closed before responseCode is read, because reading the code
    // completes the request.
    val out = DataOutputStream(con.outputStream)
    out.write(request_body.toByteArray())
    out.flush()
    out.close()

    if (con.responseCode in 200..299) {
        // HTTPレスポンスコードが正常を表す範囲へ収まっているときのみ受け取り
        val result = StringBuilder()
        InputStreamReader(BufferedInputStream(con.inputStream)).forEachLine { result.append(it) }
        con.disconnect()

        return result.toString()
    } else {
        Log.d("Http", con.responseCode.toString())
        Log.d("Http", con.responseMessage)
        con.disconnect()
        return ""
    }
}
