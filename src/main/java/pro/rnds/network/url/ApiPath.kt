/*
 * Groups server endpoints by area into enums whose constants implement ApiPathExtractor. Each
 * url() joins a ServerSettings base host, an optional API or user path prefix and a fixed suffix
 * each time it is called.
 */
package pro.rnds.network.url

import pro.rnds.core.api.ServerSettings


class ApiPath {

    /**
     * The about page sits directly under the base server, with no API or user prefix.
     */
    enum class about : ApiPathExtractor {
        aboutAppPage {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + "/about"
        }
    }

    /**
     * Only Auth and ExchangeToken use the auth server. The session and device token calls go to
     * the main server.
     */
    enum class auth : ApiPathExtractor {
        Auth {
            override fun url(): String = ServerSettings.DEFAULT_AUTH_SERVER + "/authorizations/new"
        },
        ExchangeToken {
            override fun url(): String = ServerSettings.DEFAULT_AUTH_SERVER + "/access_tokens"
        },
        CreateSession {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.API_PATH + "/session"

        },
        SendFirebaseToken {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/device_tokens"
        }
    }

    enum class claims : ApiPathExtractor {
        /**
         * The {id} segment is returned as literal text and is not filled in here.
         */
        ById{
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/claims/{id}"
        },
        List {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/claims"
        },
        /**
         * Create gives the same URL as List, and Rate the same as ById. The constant, not the URL,
         * tells these requests apart.
         */
        Create {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/claims"
        },
        Reject {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/claims/{id}/reject"
        },
        Comments {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/claims/{id}/comments"
        },
        Rate {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/claims/{id}"
        }
    }


    enum class attach : ApiPathExtractor {
        Upload {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/attachments"
        }
    }

    enum class classifier: ApiPathExtractor {
        /**
         * Uses API_PATH rather than USER_PATH, as CreateSession does.
         */
        List {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.API_PATH + "/classifiers"
        }
    }

    enum class settings: ApiPathExtractor {
        Change {
            override fun url(): String = ServerSettings.DEFAULT_BG_SERVER + ServerSettings.USER_PATH + "/citizen"
        }

    }

}
