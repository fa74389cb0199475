/*
 * Each server endpoint is mapped to a request object. The methods are grouped by area into enums
 * that implement ApiMethod. For each constant, buildBasicRequest pairs the endpoint URL from
 * ApiPath with a request class and the parser for its response. Every call constructs a new
 * request object, so each send starts from its own instance. Requests that need generic result
 * types get them from Gson TypeTokens built inside the method.
 */
package pro.rnds.network

import com.google.gson.reflect.TypeToken

import pro.rnds.core.api.RSuccess
import pro.rnds.core.api.UserSession
import pro.rnds.entities.Attachment
import pro.rnds.entities.Claim
import pro.rnds.entities.Comment
import pro.rnds.network.auth.ExchangeToken
import pro.rnds.network.auth.ServerAuth
import pro.rnds.network.parser.JsonParser
import pro.rnds.network.requests.AttachUploadRequest
import pro.rnds.network.requests.ClaimByIdRequest
import pro.rnds.network.requests.ClaimCreateMultipartRequest
import pro.rnds.network.requests.ClaimListRequest
import pro.rnds.network.requests.ClassifierListRequest
import pro.rnds.network.requests.GetArrayListRequest
import pro.rnds.network.requests.PostRequest
import pro.rnds.network.requests.PutRequest
import pro.rnds.network.responses.RPutResponse
import pro.rnds.network.url.ApiPath
import pro.rnds.responses.RClassifiers

class Api {
    enum class Settings : ApiMethod {
        CHANGE;
        override fun buildBasicRequest(): BasicNetworkRequest {
            // Each when here is an expression over its enum, so it must be exhaustive: a new
            // constant without a branch fails to compile.
            return when(this) {
                CHANGE -> PutRequest(
                        ApiPath.settings.Change.url(),
                        JsonParser(Claim::class.java)
                )
            }
        }
    }
    enum class Classifier : ApiMethod {
        LIST;
        override fun buildBasicRequest(): BasicNetworkRequest {
            return when(this) {
                LIST -> ClassifierListRequest(
                        ApiPath.classifier.List.url(),
                        RClassifiers.parser
                )
            }
        }
    }
    enum class Claims : ApiMethod {
        BY_ID,
        LIST,
        CREATE,
        RECALL,
        RATE,
        COMMENTS;
        override fun buildBasicRequest(): BasicNetworkRequest {
            // Anonymous TypeToken subclasses keep full generic types, such as a list of Claim,
            // which a plain Class object loses to erasure; all three are built on every call,
            // whichever constant is asked for.
            val putType = object : TypeToken<RPutResponse<Claim>>() {}.type
            val claimListType = object: TypeToken<List<Claim>>(){}.type
            val commentType = object: TypeToken<List<Comment>>(){}.type
            return when(this) {
                BY_ID -> ClaimByIdRequest(
                        ApiPath.claims.ById.url(),
                        JsonParser(Claim::class.java)
                )
                LIST -> ClaimListRequest(
                        ApiPath.claims.List.url(),
                        JsonParser(claimListType, Claim::class.java)
                )
                CREATE -> ClaimCreateMultipartRequest(
                        ApiPath.claims.Create.url(),
                        JsonParser(Claim::class.java)
                )
                // RECALL and RATE both build a PutRequest with the same wrapped-response type and
                // differ only in the path.
                RECALL -> PutRequest(
                        ApiPath.claims.Reject.url(),
                        JsonParser(putType, Claim::class.java)
                )
                RATE -> PutRequest(
                        ApiPath.claims.Rate.url(),
                        JsonParser(putType, Claim::class.java)
                )
                COMMENTS -> GetArrayListRequest(
                    ApiPath.claims.Comments.url(),
                            JsonParser(commentType, Claim::class.java)
                )
            }
        }
    }
    enum class Auth : ApiMethod {
        WEB_AUTH,
        EXCHANGE_TOKEN,
        CREATE_SESSION,
        REGISTER_FIREBASE_TOKEN;
        override fun buildBasicRequest(): BasicNetworkRequest {
            return when(this) {
                // These two use dedicated auth request classes that take only a URL and no parser.
                WEB_AUTH -> ServerAuth(ApiPath.auth.Auth.url())
                EXCHANGE_TOKEN -> ExchangeToken(ApiPath.auth.ExchangeToken.url())
                // CREATE_SESSION and REGISTER_FIREBASE_TOKEN are both PostRequests, parsed into
                // UserSession and RSuccess respectively.
                CREATE_SESSION -> PostRequest(
                        ApiPath.auth.CreateSession.url(),
                        JsonParser(UserSession::class.java)
                )
                REGISTER_FIREBASE_TOKEN -> PostRequest (
                        ApiPath.auth.SendFirebaseToken.url(),
                        JsonParser(RSuccess::class.java)
                )
            }
        }
    }
    enum class Attach : ApiMethod {
        UPLOAD;
        override fun buildBasicRequest(): BasicNetworkRequest {
            return when(this) {
                UPLOAD -> AttachUploadRequest(
                        ApiPath.attach.Upload.url(),
                        JsonParser(Attachment::class.java)
                )
            }
        }
    }
}
