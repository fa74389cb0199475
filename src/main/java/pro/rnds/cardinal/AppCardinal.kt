/*
 * Maps screen constants to ready-made fragments. The enums group screens by area and each
 * implements FragmentProvider, so a caller picks a constant and calls getFragment with an optional
 * bundle. List screens are assembled in place from VIPER parts: a data store built from an Api
 * request, a wireframe, a presenter and an interactor. Other screens mostly just take the bundle
 * as their arguments. Constants without a screen of their own yield an empty Fragment, and no enum
 * reads the wireFrame argument.
 */
package pro.rnds.cardinal

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bravovia.plm.photoviewer.FR_PhotoViewPager
import pro.rnds.appeal.dialogs.FR_ClassifierPicker
import pro.rnds.appeal.fragments.AuthFragment
import pro.rnds.appeal.fragments.attachment_list.FR_AttachList
import pro.rnds.appeal.fragments.auth.FR_AuthScreen
import pro.rnds.appeal.fragments.claim.create.FRClaimSendForm
import pro.rnds.appeal.fragments.claim.create.FR_ClaimSend
import pro.rnds.appeal.fragments.claim.detail.FR_ClaimDetail
import pro.rnds.appeal.fragments.claims.FR_ClaimList
import pro.rnds.appeal.fragments.claims.WF_ClaimList
import pro.rnds.appeal.fragments.claims.datastore.RS_ClaimList
import pro.rnds.appeal.fragments.claims.interactor.ClaimsInteractor
import pro.rnds.appeal.fragments.classifier.FR_ClassifierPick
import pro.rnds.appeal.fragments.previews.FR_PhotoView
import pro.rnds.appeal.fragments.settings.FR_AppSettings
import pro.rnds.appeal.fragments.tab.FR_MainTabBar
import pro.rnds.appeal.fragments.viper.ViperRecyclerView
import pro.rnds.core.viper.BasicInteractor
import pro.rnds.core.viper.BasicViperPresenter
import pro.rnds.core.viper.Viper
import pro.rnds.core.viper.WireFrame
import pro.rnds.entities.R
import pro.rnds.network.Api

class AppCardinal {

    enum class Main : FragmentProvider{
        mainTab, Claims, ClaimsArchive,      AppInfo,   Settings, Profile ;

        /**
         * AppInfo and Profile have no branch of their own and fall through to the empty Fragment
         * below.
         */
        override fun getFragment(bundle : Bundle? , wireFrame : WireFrame? ) : Fragment = when(this) {
            mainTab -> FR_MainTabBar()
            Settings -> FR_AppSettings()
            ClaimsArchive -> {
                val fragment = FR_ClaimList()
                // This local bundle shadows the parameter, so the caller's bundle is ignored and
                // the arguments hold only the two layout ids.
                val bundle = Bundle()
                bundle.putInt(ViperRecyclerView.EXTRAS_ITEM_LAYOUT_ID, R.layout.adapter_claim)
                bundle.putInt(ViperRecyclerView.EXTRAS_FRAGMENT_LAYOUT_ID, pro.rnds.appeal.R.layout.fragment_archive_claim_list)
                fragment.arguments = bundle
                // The parts reference each other, so order matters. The presenter needs the
                // fragment and wireframe, and the interactor needs the presenter and store. Only
                // once the interactor exists can the store's remoteRequestHandler and
                // presenter.interactor point back to it.
                val dataStore = RS_ClaimList(Api.Claims.LIST.buildBasicRequest())
                val wireFrame = WF_ClaimList()
                val presenter = BasicViperPresenter(fragment, wireFrame, null)
                // Apart from this flag, the archive list differs from Claims only in its item
                // layout and in setting a fragment layout id.
                val interactor = ClaimsInteractor(false, presenter, dataStore, null)
                fragment.presenter = presenter
                dataStore.remoteRequestHandler = interactor
                presenter.interactor = interactor
                fragment.presenter = presenter
                fragment
            }
            // Built like ClaimsArchive, but with the card item layout, no fragment layout id and
            // true passed to ClaimsInteractor.
            Claims -> {
                val fragment = FR_ClaimList()
                val bundle = Bundle()
                bundle.putInt(ViperRecyclerView.EXTRAS_ITEM_LAYOUT_ID, R.layout.adapter_claim_card)
                fragment.arguments = bundle
                val dataStore = RS_ClaimList(Api.Claims.LIST.buildBasicRequest())
                val wireFrame = WF_ClaimList()
                val presenter = BasicViperPresenter(fragment, wireFrame, null)
                val interactor = ClaimsInteractor(true, presenter, dataStore, null)
                fragment.presenter = presenter
                dataStore.remoteRequestHandler = interactor
                presenter.interactor = interactor
                fragment.presenter = presenter
                fragment
            }
            else ->{
                Fragment()
            }
        }
    }

    enum class Attachement : FragmentProvider {
        PhotoPick , RecordAudio , SelectAddress;

        /**
         * Every constant here, SelectAddress included, currently returns an empty Fragment.
         */
        override fun getFragment( bundle : Bundle ? , wireFrame : WireFrame? ) : Fragment = when (this) {
            SelectAddress -> {
                Fragment()
            }

            else -> {
                Fragment()
            }
        }
    }

    enum class Authorization: FragmentProvider {


        AuthForm ,
        AuthScreen ;

        fun firebaseTokenParam() : String {
            return "FIREBASE_TOKEN"
        }

        override fun getFragment( bundle : Bundle? , wireFrame : WireFrame? ) : Fragment = when (this) {

            AuthForm -> {
                // Reads the token under "FIREBASE_TOKEN" and writes it back into the same bundle
                // under AuthFragment's key. With a null bundle, the token is null and the fragment
                // gets no arguments.
                val firebaseToken = bundle?.getString(this.firebaseTokenParam())
                // AuthFragment receives three separate requests built from Api.Auth: web auth,
                // token exchange and session creation.
                val fragment = AuthFragment(Api.Auth.WEB_AUTH.buildBasicRequest(),
                                            Api.Auth.EXCHANGE_TOKEN.buildBasicRequest(),
                                            Api.Auth.CREATE_SESSION.buildBasicRequest())
                bundle?.putString(AuthFragment.EXTRAS_FIREBASE_TOKEN, firebaseToken)
                fragment.arguments = bundle
                fragment
            }
            AuthScreen -> {
                FR_AuthScreen()
            }
        }
    }

    enum class Claim: FragmentProvider {
        Detail , AttachList,  AttachPreView , AttachPreViewVideo, Create;

        override fun getFragment(bundle : Bundle? , wireFrame : WireFrame? ) : Fragment = when (this) {
            Detail -> {
                // Falls back to a new Bundle only when none is given. Otherwise the caller's
                // bundle is changed in place by the two layout entries.
                val bundle : Bundle = bundle ?: Bundle()
                bundle.putSerializable(FR_ClaimDetail.EXTRAS_FRAGMENT_LAYOUT_ID, R.layout.content_claim_detail_card)
                bundle.putSerializable(FR_ClaimDetail.EXTRAS_ATTACH_LAYER, R.layout.authority_answer_attach)
                val fragment = FR_ClaimDetail()
                fragment.arguments = bundle
                fragment
            }
            AttachPreViewVideo-> {
                FR_PhotoView().apply {
                    // Both preview constants hand the caller's bundle on unchanged.
                    this.arguments = bundle
                }
            }
            AttachPreView-> {
                FR_PhotoViewPager.newInstance().apply {
                    this.arguments = bundle
                }
            }
            AttachList -> {
                // Throws if the bundle is null or lacks a Claim under "claim". Once the cast
                // succeeds, bundle is known to be non-null, which lets the next line call it
                // directly.
                val claim = bundle?.getSerializable("claim") as pro.rnds.entities.Claim
                // A missing "authority" entry counts as false, so the claim's own
                // attachmentResponse is used.
                val isAuthorityAttach = bundle.getBoolean("authority", false)
                val fragment = FR_AttachList()
                // Only the chosen response and layout ids reach the fragment; the rest of the
                // caller's bundle is left out.
                val fragmentArgs = Bundle()
                var attachResponse = claim.attachmentResponse
                if (isAuthorityAttach) {
                    attachResponse = claim.authorityAttachmentResponse
                }
                fragmentArgs.putSerializable(FR_AttachList.EXTRAS_RESPONSE, attachResponse)
                // Both branches use the horizontal attach item layout; only the non-authority list
                // also gets the attach-layer layout.
                if (!isAuthorityAttach) {
                    fragmentArgs.putSerializable(FR_ClaimDetail.EXTRAS_ATTACH_LAYER, R.layout.authority_answer_attach)
                    fragmentArgs.putInt(ViperRecyclerView.EXTRAS_ITEM_LAYOUT_ID, R.layout.adapter_attach_horizontal)
                } else {
                    fragmentArgs.putInt(ViperRecyclerView.EXTRAS_ITEM_LAYOUT_ID, R.layout.adapter_attach_horizontal)
                }
                fragment.arguments = fragmentArgs
                fragment
            }
            Create -> {
                val fr = FR_ClaimSend()
                val bundle = bundle ?: Bundle()
                // The CREATE request travels to FR_ClaimSend inside the bundle, which
                // putSerializable accepts only for a Serializable value.
                bundle.putSerializable(FRClaimSendForm.EXTRAS_REQUEST, Api.Claims.CREATE.buildBasicRequest())
                fr.arguments = bundle
                fr
            }

        }

    }

    enum class OtherFragments: FragmentProvider {

        Map , Rate , Classifier , ClassifierDialog ;

        /**
         * Map and Rate fall through to an empty Fragment.
         */
        override fun getFragment(bundle : Bundle? , wireFrame : WireFrame? ) : Fragment = when (this) {
            ClassifierDialog -> {
                FR_ClassifierPicker()
            }
            Classifier -> {
                val fragment = FR_ClassifierPick()
                // Like Detail, this adds the item layout to the caller's bundle when one is given.
                val bundle = bundle ?: Bundle()
                bundle.putInt(ViperRecyclerView.EXTRAS_ITEM_LAYOUT_ID, R.layout.adapter_classifier)
                fragment.arguments = bundle
                // Reuses the claim-list data store and wireframe, but feeds them the classifier
                // list request.
                val dataStore = RS_ClaimList(Api.Classifier.LIST.buildBasicRequest())
                val wireFrame = WF_ClaimList()
                val presenter = BasicViperPresenter(fragment, wireFrame, null)
                // Uses a plain BasicInteractor, wired in the same order as the claim lists.
                val interactor = BasicInteractor(presenter, dataStore, null)
                fragment.presenter = presenter
                dataStore.remoteRequestHandler = interactor
                presenter.interactor = interactor
                fragment.presenter = presenter
                fragment
            }
            else ->{
                Fragment()
            }
        }
    }

}
