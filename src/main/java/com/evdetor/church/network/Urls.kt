/*
 * Holds the server base address, plus addresses built from it as compile-time string constants.
 */
package com.evdetor.church.network

class Urls {
    companion object{
        const val WEB_MAIN_URL: String ="https://www.app-server.example"
        const val WEB_LOGIN_URL: String ="$WEB_MAIN_URL"+"/cyber/cm/mcom/getPmco000a00.do"
        const val WEB_INTO_URL: String ="$WEB_MAIN_URL"+"/cyber/cm/mcom/pmco000b00.do"
        /**
         * Unlike the others, this is a bare name with no host prefix.
         */
        const val WEB_SSO_LOGIN_URL: String="stsso2"
        const val WEB_INTO_INFO_URL="$WEB_MAIN_URL"+"/cyber/cm/mcom/pmco000b00.do"
        const val AppUrl="$WEB_MAIN_URL"
    }
}
