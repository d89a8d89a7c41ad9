/*
 * Shows one template of a notification as image and web views laid out in a ConstraintLayout, or
 * hands the notification straight to the click handler when it carries no templates. The position
 * stored by newInstance picks the template, and onActivityCreated reads the notification from the
 * host activity's intent before rendering. Each component becomes a view that is added to the
 * layout, placed by a ConstraintSet from its percent size and adjusted bias, and made visible
 * after its own delay. A progress bar is shown before rendering and hidden when the last image
 * loads, any image fails, or any page finishes. Image taps go to the notification handler, while
 * gesture-initiated web requests are reported, opened externally and close the host activity.
 */
package com.zennenix.sdk.core.di

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment

import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.R
import com.zennenix.sdk.core.di.DeviceInfo.AdEventType
import com.zennenix.sdk.core.di.NotificationActionHandler.ActionType
import com.zennenix.sdk.core.di.NotificationActionHandler.ContentType
import com.zennenix.sdk.core.service.models.Component
import com.zennenix.sdk.core.service.models.Notification
import com.zennenix.sdk.core.service.models.Template
import com.zennenix.sdk.core.service.models.hasTemplate
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Built only through Factory.newInstance because the constructor is internal, so the position
 * argument is always set by that path.
 */
class TemplateFragment internal constructor() : Fragment() {

    /**
     * Handles every click outcome: image taps, and the fallback when the notification has no
     * templates.
     */
    @Inject
    lateinit var zennenixTemplateUtils: NotificationActionHandler
    @Inject
    lateinit var zennenixUtils: DeviceInfo
    /**
     * Used here only to report gesture-initiated requests from web components.
     */
    @Inject
    lateinit var zennenixApiManager: ZennenixClient
    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    private val TAG by lazy { TemplateFragment::class.java.simpleName }
    /**
     * Assigned in onActivityCreated before any render method reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notification: Notification

    init {
        // Injection runs at construction, so the injected fields are ready before any lifecycle
        // callback.
        Zennenix.component.inject(this)
    }

    companion object Factory {
        /**
         * Stores the index under "position"; renderTemplateComponents reads it back to index
         * notification.templates, so a value past the list size throws IndexOutOfBoundsException
         * there.
         */
        internal fun newInstance(position: Int): TemplateFragment {
            val fragment = TemplateFragment()
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the template layout
        return inflater.inflate(R.layout.template_fragment, container, false)
    }

    /**
     * Requires the host activity's intent to carry a Notification extra under "notification"; a
     * missing extra makes the cast fail, and a null activity or intent skips everything.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // let`s get the notification from the intent
        activity?.intent?.also { intent ->

            notification = intent.extras?.get("notification") as Notification

            // Comparing with true treats a null template list the same as an empty one, which
            // falls through to handleNotificationClick with no template and no component.
            if (notification.templates?.isNotEmpty() == true) {
                renderTemplateComponents()
                return
            }
            zennenixTemplateUtils.handleNotificationClick(activity!!, notification, null, null)
        }
    }

    private fun renderTemplateComponents() {
        if (notification.hasTemplate()) {
            showProgressBar()
            // Defaults to 0 when the key is absent, but pos is null if the fragment has no
            // arguments, and the !! below then throws.
            val pos = arguments?.getInt("position", 0)
            var template: Template? = null
            notification.templates?.also { templates ->
                template = templates[pos!!]
            }
            template?.also { template ->
                template.components?.onEach { component ->
                    // initializes the lazy tag
                    TAG
                    // Components are rendered in list order; any type other than IMAGE or WEB is
                    // skipped and adds no view.
                    when (component.type) {
                        ContentType.IMAGE.type -> addImageComponent(component, template)
                        ContentType.WEB.type -> addWebComponent(component, template)
                    }
                }
            }

        }
    }

    /**
     * Starts INVISIBLE so showAfterDelay controls when it appears; component.id becomes the view
     * id, which the ConstraintSet uses to address it.
     */
    private fun addImageComponent(component: Component, template: Template) {
        // Create the ImageView and add to the ConstraintLayout
        val imageView = ImageView(activity)
        imageView.id = component.id
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.visibility = View.INVISIBLE

        GlobalScope.launch {
            Glide.get(context!!).clearDiskCache()
        }

        // load image
        Glide.with(activity!!)
            .load(component.url)
            .listener(object : RequestListener<Drawable> {
                // Any failed image hides the progress bar; returning false lets Glide still handle
                // the target itself.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    hideProgressBar()
                    return false
                }

                // Hides the progress bar only when this component is last in the list, e.g. index
                // 2 of 3 components; returning false lets Glide set the drawable into the
                // ImageView.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    template.components!!.also { list ->
                        if (list.size - 1 == list.indexOf(component)) {
                            hideProgressBar()
                        }
                    }
                    return false
                }

            })
            .thumbnail(0.1f)
            .into(imageView)

        // addView
        imageView.layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The view must be in the layout before the clone below, or the ConstraintSet would hold
        // no entry for its id.
        requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout).addView(
            imageView
        )

        val set = ConstraintSet()
        set.clone(requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout))
        // MATCH_CONSTRAINT sizing lets the percent values apply, so a width of 0.5 gives half the
        // layout's width.
        set.constrainWidth(imageView.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
        set.constrainHeight(imageView.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
        set.constrainPercentWidth(imageView.id, component.width.toFloat())
        set.constrainPercentHeight(imageView.id, component.height.toFloat())

        // Position them by the component's bias
        set.setHorizontalBias(imageView.id, computeHorizontalBias(component))
        // Bias only moves the view because it is connected to both opposite parent edges below.
        set.setVerticalBias(imageView.id, computeVerticalBias(component))

        // Constrain to the parent [start, end, top, bottom]
        set.connect(
            imageView.id,
            ConstraintSet.START,
            requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout).id,
            ConstraintSet.START,
            0
        )
        set.connect(
            imageView.id,
            ConstraintSet.END,
            requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout).id,
            ConstraintSet.END,
            0
        )
        set.connect(
            imageView.id,
            ConstraintSet.TOP,
            requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout).id,
            ConstraintSet.TOP,
            0
        )
        set.connect(
            imageView.id,
            ConstraintSet.BOTTOM,
            requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout).id,
            ConstraintSet.BOTTOM,
            0
        )

        // Applies the cloned constraints, including this view's new ones, to every child of the
        // layout.
        set.applyTo(requireView().findViewById(R.id.templateConstraintLayout))

        imageView.setOnClickListener {
            // Unlike the fallback in onActivityCreated, this passes the template and component
            // that were tapped.
            zennenixTemplateUtils.handleNotificationClick(activity!!, notification, template, component)
        }

        // Delay is in seconds; showAfterDelay converts it.
        showAfterDelay(component.delay.toLong(), imageView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun addWebComponent(webComponent: Component, template: Template) {
        val webClient = object : WebViewClient() {
            // Hides the progress bar whenever any page finishes, whatever the component's position
            // in the list.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgressBar()
            }

            // WebView calls this off the main thread for every resource request; hasGesture exists
            // only from API 21, so older devices report no clicks.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.hasGesture()) {
                        // send notification user click
                        zennenixApiManager.sendUserInteraction(
                            notification.transactionId,
                            AdEventType.CLICK.type,
                            ActionType.URL.type,
                            request.url.toString(),
                            null,
                            template.id,
                            webComponent.id,
                            null
                        )

                        // user has clicked
                        val i = Intent(Intent.ACTION_VIEW, request.url)
                        // Opens the tapped URL outside the WebView, then finishes the host
                        // activity; nothing is launched if the fragment has no context.
                        context?.startActivity(i)
                        (context as Activity).finish()
                    }
                }
                // The default response is null, so the WebView still loads the request itself.
                return super.shouldInterceptRequest(view, request)
            }
        }

        // Create the WebView and add to the ConstraintLayout
        val wv = WebView(activity).apply {
            id = webComponent.id
            visibility = View.INVISIBLE
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            webViewClient = webClient
            // Pages that rely on JavaScript would not run without this.
            settings.javaScriptEnabled = true
            // Loading starts before the view is attached, so onPageFinished can fire while the
            // view is still invisible.
            loadUrl(webComponent.url)
        }
        requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout).addView(
            wv
        )

        val set = ConstraintSet()
        set.clone(requireView().findViewById<ConstraintLayout>(R.id.templateConstraintLayout))
        set.constrainWidth(wv.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
        set.constrainHeight(wv.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
        // Same layout scheme as image components: percent size, adjusted bias and connections to
        // all four parent edges.
        set.constrainPercentWidth(wv.id, webComponent.width.toFloat())
        set.constrainPercentHeight(wv.id, webComponent.height.toFloat())

        // Position them by the component's bias
        set.setHorizontalBias(wv.id, computeHorizontalBias(webComponent))
        set.setVerticalBias(wv.id, computeVerticalBias(webComponent))

        // Constrain to the parent [start, end, top, bottom]
        set.connect(
            wv.id, ConstraintSet.START, requireView().findViewById<ConstraintLayout>(
                R.id.templateConstraintLayout
            ).id, ConstraintSet.START, 0
        )
        set.connect(
            wv.id, ConstraintSet.END, requireView().findViewById<ConstraintLayout>(
                R.id.templateConstraintLayout
            ).id, ConstraintSet.END, 0
        )
        set.connect(
            wv.id, ConstraintSet.TOP, requireView().findViewById<ConstraintLayout>(
                R.id.templateConstraintLayout
            ).id, ConstraintSet.TOP, 0
        )
        set.connect(
            wv.id, ConstraintSet.BOTTOM, requireView().findViewById<ConstraintLayout>(
                R.id.templateConstraintLayout
            ).id, ConstraintSet.BOTTOM, 0
        )

        // Applies the cloned constraints, including the WebView's, to every child of the layout.
        set.applyTo(requireView().findViewById(R.id.templateConstraintLayout))

        showAfterDelay(webComponent.delay.toLong(), wv)
    }

    /**
     * Runs on the main dispatcher because visibility must change on the UI thread; a delay of 3
     * becomes 3000 ms, and 0 shows the view on the next dispatch.
     */
    private fun showAfterDelay(delay: Long, view: View){
        // Show the view after delay seconds
        GlobalScope.launch(Dispatchers.Main) {
            val duration = TimeUnit.SECONDS.toMillis(delay)
            delay(duration)
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Pushes the bias away from centre by half the component's height, then clamps it to 0..1;
     * bias 0.3 with height 0.25 gives 0.3 - 0.125 = 0.175, bias 0.8 with height 0.5 gives 1.05,
     * clamped to 1.0, and exactly 0.5 stays unchanged.
     */
    private fun computeVerticalBias(component: Component): Float {
        var verticalBias : Double = component.verticalBias
        val offset = String.format(Locale.ENGLISH, "%.3f", (component.height / 2)).toDouble()

        if (verticalBias < 0.5) {
            verticalBias -= offset
        } else if (verticalBias > 0.5) {
            verticalBias += offset
        }

        if (verticalBias < 0) {
            verticalBias = .0
        } else if (verticalBias > 1) {
            verticalBias = 1.0
        }
        return verticalBias.toFloat()
    }

    /**
     * Same as computeVerticalBias but uses the width; bias 0.2 with width 0.6 gives 0.2 - 0.3,
     * clamped to 0.0.
     */
    private fun computeHorizontalBias(component: Component): Float {
        var horizontalBias : Double = component.horizontalBias
        val offset = String.format(Locale.ENGLISH, "%.3f", (component.width / 2)).toDouble()

        if (horizontalBias < 0.5) {
            horizontalBias -= offset
        } else if (horizontalBias > 0.5) {
            horizontalBias += offset
        }

        if (horizontalBias < 0) {
            horizontalBias = .0
        } else if (horizontalBias > 1) {
            horizontalBias = 1.0
        }
        return horizontalBias.toFloat()
    }

    private fun showProgressBar() {
        // Checks for the bar through the nullable view first, so requireView cannot throw when the
        // view is gone.
        if (view?.findViewById<View>(R.id.progressBar) != null) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).bringToFront()
        }
    }

    /**
     * Tolerates callbacks that arrive after the view is destroyed, and only changes the bar while
     * it is visible, so repeated calls leave it GONE.
     */
    private fun hideProgressBar() {
        if (view?.findViewById<View>(R.id.progressBar) != null) {
            if (requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility == View.VISIBLE) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility =
                    View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
