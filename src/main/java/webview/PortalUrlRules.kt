/*
 * Decides whether a URL is a portal login page. A URL on the domain in the pattern qualifies when
 * its logintype query value is "applogin"; otherwise its host plus path must equal an entry of
 * knownHosts. When java.net.URL cannot parse it, the whole string must instead equal an entry of
 * legacyUrls.
 */
package webview

import android.text.TextUtils

import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.regex.Pattern

object PortalUrlRules {
    /**
     * Full URLs compared only when URL parsing fails, by exact string equality, so scheme and
     * trailing slash must match too.
     */
    val legacyUrls = arrayOf(
            "http://m.mail.naver.com/",
            "http://m.calendar.naver.com/main.nhn",
            "http://m.commcast.naver.com/",
            "http://m.commcast.naver.com/",
            "http://m.kin.naver.com/mobile/mykin/messageList.nhn",
            "http://m.ndrive.naver.com/",
            "http://m.nphoto.naver.com/",
            "http://m.contact.naver.com/",
            "http://m.note.naver.com/")

    /**
     * Host followed by path, with no scheme, compared with the host-and-path string built in
     * isPortalLoginUrl.
     */
    val knownHosts = arrayOf(
            "m.mail.naver.com",
            "m.mail.naver.com/write/index.nhn",
            "m.calendar.naver.com/main.nhn",
            "m.calendar.naver.com",
            "m.kin.naver.com/mobile/mykin/messageList.nhn",
            "m.kin.naver.com/mobile/qna/question.nhn",
            "m.ndrive.naver.com",
            "m.nphoto.naver.com",
            "m.contact.naver.com",
            "moneybook.naver.com/m",
            "m.myshelf.naver.com",
            "m.memo.naver.com",
            "m.memo.naver.com/plugin/view.nhn",
            "m.memo.naver.com/mobile/memo.nhn",
            "m.note.naver.com",
            "m.me.naver.com/mobile/main.nhn",
            "nid.naver.com/mobile/user/help/myInfo.nhn",
            "m.bookmark.naver.com/mobile/index.nhn",
            "m.me.naver.com/mobile/main.nhn?vTabCode=V0001")

    fun getQueryParameter(url: String, parameterName: String): String? {
        var retParam: String? = null
        val queryBeginSymbl = '?'
        val queryBeginIndex = url.indexOf(queryBeginSymbl)
        if (queryBeginIndex >= 0) {
            // Finds "name=" after the '?' and takes the text up to the next '&' or the end: for
            // "x?a=1&logintype=applogin" and "logintype" that is "applogin". Returns null with no
            // '?' or no such name.
            val startIndex = url.indexOf("$parameterName=", queryBeginIndex + 1)
            val endIndex = url.indexOf('&', startIndex)
            if (startIndex >= 0) {
                retParam = if (endIndex >= 0) {
                    url.substring(startIndex + parameterName.length + 1, endIndex)
                } else {
                    url.substring(startIndex + parameterName.length + 1)
                }
                // Decoding uses the platform default charset and turns '+' into a space.
                retParam = URLDecoder.decode(retParam)
            }
        }
        return retParam
    }

    fun isPortalLoginUrl(url: String): Boolean {
        var isPortalUrl = false
        // The pattern must match the whole URL: http or https, a host ending in the domain, then
        // an optional path.
        if (Pattern.matches("https?://[^/?#]*\\.naver.com(/.*)?", url)) {
            val loginType = getQueryParameter(url, "logintype")
            isPortalUrl = "applogin" == loginType
            // 파라미터에 로그인 타입이 붙어있지 않은 경우. 지정된 주소 목록과 비교.
            if (!isPortalUrl) {
                try {
                    // 호스트 뒤에 경로를 붙여서 비교
                    val foundUrl = URL(url)
                    var hostPath = foundUrl.host
                    val path = foundUrl.path
                    // A path of "/" adds nothing, and URL.path excludes the query, so host "h"
                    // with path "/main.nhn?x=1" gives "h/main.nhn".
                    if (!TextUtils.isEmpty(path) && path.length > 1) {
                        hostPath += path
                    }
                    val hosts = knownHosts
                    val hostCount = hosts.size
                    var index = 0
                    while (index < hostCount) {
                        val possibleUrl = hosts[index]
                        if (possibleUrl == hostPath) {
                            isPortalUrl = true
                            break
                        }
                        ++index
                    }
                } catch (me: MalformedURLException) {
                    // Reached only when URL rejects the string.
                    val urls = legacyUrls
                    val urlCount = urls.size
                    var index = 0
                    while (index < urlCount) {
                        val possibleUrl = urls[index]
                        if (possibleUrl == url) {
                            isPortalUrl = true
                            break
                        }
                        ++index
                    }
                }
            }
        }
        return isPortalUrl
    }
}
