/*
 * Shows a notification's templates as swipeable pages, or, when it has none, passes the
 * notification straight to NotificationActionHandler. The notification comes from the launch
 * intent. One TemplateFragment is built per template from its index, and a sound plays only in
 * foreground mode. The arrow buttons step the pager from currentPosition, which onPageSelected
 * keeps current. onPageScrolled shows or hides the arrows and reports a VIEW interaction once per
 * page position, tracked in shownPositions. Injection runs in the constructor, so
 * Zennenix.component must exist before Android creates the activity.
 */
package com.zennenix.sdk.core.ui.template

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.R
import com.zennenix.sdk.core.di.CustomTabActivityHelper
import com.zennenix.sdk.core.di.ZennenixClient
import com.zennenix.sdk.core.di.DeviceInfo
import com.zennenix.sdk.core.di.FragmentListAdapter
import com.zennenix.sdk.core.di.NotificationActionHandler
import com.zennenix.sdk.core.di.TemplateFragment
import com.zennenix.sdk.core.service.models.Notification
import com.zennenix.sdk.core.service.models.Template
import com.zennenix.sdk.core.service.models.hasTemplate
import javax.inject.Inject

class TemplateActivity : FragmentActivity(), ViewPager.OnPageChangeListener {

    /**
     * Positions already reported as viewed, so each page sends its VIEW event only once per
     * activity instance.
     */
    private val shownPositions: MutableList<Int> = ArrayList()
    private val customTabActivityHelper: CustomTabActivityHelper = CustomTabActivityHelper()
    private val TAG: String by lazy { TemplateActivity::class.java.simpleName }

    private lateinit var notification: Notification
    /**
     * Written only by onPageSelected; both arrow listeners step from this value.
     */
    private var currentPosition = 0

    private lateinit var mPager: ViewPager
    private lateinit var mPagerAdapter: FragmentListAdapter
    /**
     * These getters call findViewById on every access, so they work only after setContentView.
     */
    private val pager_left_arrow: View get() = findViewById(R.id.pager_left_arrow)
    private val pager_right_arrow: View get() = findViewById(R.id.pager_right_arrow)

    @Inject
    lateinit var zennenixTemplateUtils: NotificationActionHandler

    @Inject
    lateinit var zennenixApiManager: ZennenixClient

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    init {
        Zennenix.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android accepts requestWindowFeature only
        // before content is set.
        setupWindowFlags()
        setContentView(R.layout.template_activity)
        intent?.let { launchIntent ->
            notification = (launchIntent.extras?.get("notification") as Notification?)!!
            if (notification.hasTemplate()){
                setupPager()
                // Goes back one page; on the first page, position 0, the click does nothing.
                pager_left_arrow.setOnClickListener {
                    if (currentPosition > 0){
                        mPager.currentItem = currentPosition - 1
                    }
                }
                pager_right_arrow.setOnClickListener {
                    if (currentPosition < mPagerAdapter.count){
                        mPager.currentItem = currentPosition + 1
                    }
                }
            } else {
                // With no template, the pager, its adapter and the arrow listeners are never set
                // up; the handler gets the notification and two nulls.
                zennenixTemplateUtils.handleNotificationClick(this, notification, null, null)
            }
        }
        // The transition applies in both branches.
        applyActivityTransition()
    }

    private fun applyActivityTransition() {
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    private fun setupPager(){
        mPager = findViewById(R.id.pager)
        mPager.addOnPageChangeListener(this)
        mPagerAdapter = FragmentListAdapter(supportFragmentManager)
        intent?.let {
            // Reads the extra again from the intent instead of using the field set in onCreate.
            val notification = (it.extras?.get("notification") as Notification?)!!
            // The sound plays only when foreground_mode is true and the sound is
            // "ZennenixNotification". A missing flag counts as false.
            if (it.extras?.getBoolean("foreground_mode") == true && notification.sound == "ZennenixNotification") {
                zennenixUtils.playSound(R.raw.zennenix_notification)
            }
            if (notification.hasTemplate()){
                // Reached only when hasTemplate is true, and templates is asserted non-null.
                addTemplatePages(notification.templates!!)
            }
        }
    }

    private fun addTemplatePages(templates: List<Template>) {
        // Each fragment gets only an index. indexOf returns the first equal element, so equal
        // templates share one index.
        for (template in templates) {
            mPagerAdapter.addFragment(
                TemplateFragment.newInstance(
                    templates.indexOf(template)
                )
            )
        }
        // The adapter is attached after all fragments are added, so the pager sees the full count.
        mPager.adapter = mPagerAdapter
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // For 3 pages, position 0 shows only the right arrow, 1 shows both and 2 shows only the
        // left. With a single page the arrows are left as they are.
        val size = mPagerAdapter.count
        if (size > 1){
            if (position == 0){
                showArrow(0)
            } else if (position == size-1){
                showArrow(2)
            } else if (position > 0 && size - 1 > position){
                showArrow(1)
            }
        }
        // The template id at this position is asserted non-null, so a template without an id
        // throws when its page is first shown.
        if (!shownPositions.contains(position)) {
            shownPositions.add(position)
            zennenixApiManager.sendUserInteraction(
                notification.transactionId,
                DeviceInfo.AdEventType.VIEW.type,
                null,
                null, null,
                notification.templates?.get(position)?.id!!,
                null, null
            )
        }
    }

    override fun onPageSelected(selected: Int) {
        currentPosition = selected
    }

    override fun onPageScrollStateChanged(state: Int) {}

    private fun showArrow(pagePosition: Int) {
        // The fade animation is reloaded on every call, and this runs on every scroll callback.
        val animation = AnimationUtils.loadAnimation(this, R.anim.arrow_fade)

        // Keeps both arrows drawn above the pager.
        pager_left_arrow.bringToFront()
        pager_right_arrow.bringToFront()

        when (pagePosition) {
            // The arrow with no page in its direction is hidden.
            0 -> { // First page
                pager_left_arrow.visibility = View.GONE
                pager_right_arrow.visibility = View.VISIBLE
                pager_right_arrow.startAnimation(animation)
            }
            1 -> { // Middle page
                pager_right_arrow.visibility = View.VISIBLE
                pager_right_arrow.startAnimation(animation)
                pager_left_arrow.visibility = View.VISIBLE
                pager_left_arrow.startAnimation(animation)
            }
            2 -> { // Last page
                pager_right_arrow.visibility = View.GONE
                pager_left_arrow.visibility = View.VISIBLE
                pager_left_arrow.startAnimation(animation)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The helper is bound only between onStart and onStop.
        customTabActivityHelper.bind(this)
    }

    override fun onStop() {
        super.onStop()
        customTabActivityHelper.unbind(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the viewed positions when the activity is destroyed.
        shownPositions.clear()
    }

    private fun setupWindowFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Locks the screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
