/*
 * A teacher raises a product requirement on this screen. It loads the product catalogue from the
 * server and shows the ordinary products in a searchable list. It also builds two separate entry
 * lists, QIMAR and THOB, from input fields and add buttons. The activity is the click listener for
 * the cancel button on each entry row, and removes the entry at the position stored in that
 * button's tag. On the done action it saves the form fields, turns the three lists into
 * comma-separated strings and posts them with the "TeacherId" preference. A success status shows
 * the server message and closes the screen.
 */
package com.prilatia.ut.tarbiyah.ui.requirement

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RequireProductListAdapter
import com.prilatia.ut.tarbiyah.adapter.product.QimarQuantityListAdapter
import com.prilatia.ut.tarbiyah.adapter.product.ThobQuantityListAdapter
import com.prilatia.ut.tarbiyah.model.raise_requirement.AllRequireProductModel
import com.prilatia.ut.tarbiyah.model.raise_requirement.Datum
import com.prilatia.ut.tarbiyah.model.raise_requirement.QimarQuantity
import com.prilatia.ut.tarbiyah.model.raise_requirement.ThobQuantity
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse
import dmax.dialog.SpotsDialog
import kotlinx.android.synthetic.main.activity_raise_requirement2.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

@Suppress("UNREACHABLE_CODE")
class RaiseRequirementActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until onCreateOptionsMenu inflates the search menu.
     */
    private var searchView: SearchView? = null
    /**
     * Set only after a successful fetch. Until then, search filtering does nothing and
     * allProductQuantity returns an empty string.
     */
    private var productListAdapter: RequireProductListAdapter? = null
    private var qimarQuantityListAdapter: QimarQuantityListAdapter? = null
    private var thobQuantityListAdapter: ThobQuantityListAdapter? = null

    /**
     * Holds the server products minus the QIMAR and THOB entries, which have their own input
     * sections instead of list rows.
     */
    private var productList: ArrayList<Datum>? = null
    /**
     * The entry adapters are built over these lists. Every add or remove is followed by
     * notifyDataSetChanged so the rows match.
     */
    private var thobQuantityList: ArrayList<ThobQuantity> = ArrayList()
    private var qimarQuantityList: ArrayList<QimarQuantity> = ArrayList()

    private var isMore = false
    /**
     * Copies of the form fields, saved when done is pressed. getQimarQuantity and getThobQuantity
     * later overwrite qimarQuantity and thobQuantity with the joined entry strings.
     */
    private var otherName = ""
    private var otherValue = ""
    private var qimarQuantity = ""
    private var qimarAge = ""
    private var thobQuantity = ""
    private var thobHeight = ""
    private var thobShoulder = ""
    private var thobChest = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_raise_requirement2)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.raise)
        initViews()
    }

    private fun initViews() {
        // The fetch returns later through a callback, so the entry lists below are wired before
        // any product data arrives.
        fetchAllProduct()
        val layoutManager = LinearLayoutManager(mContext)
        val layoutManager1 = LinearLayoutManager(mContext)

        thobQuantityListAdapter = ThobQuantityListAdapter(mContext, thobQuantityList, this)
        rvThobQuantity.layoutManager = layoutManager
        rvThobQuantity.adapter = thobQuantityListAdapter

        qimarQuantityListAdapter = QimarQuantityListAdapter(mContext, qimarQuantityList, this)
        rvQimarQuantity.layoutManager = layoutManager1
        rvQimarQuantity.adapter = qimarQuantityListAdapter

        // Both fields must parse as integers of at least 1. If quantity fails to parse, age is
        // never read and stays 0. Either way the when shows the first failing check's toast. For
        // example, quantity "3" and age "" give 3 and 0, which shows the age toast.
        imgQimarAddMore.setOnClickListener {
            val qimarQuantity = QimarQuantity()
            var quantity = 0
            var age = 0
            try {
                quantity = etQimarQuantity.text.toString().toInt()
                age = etQimarAge.text.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            when {
                quantity < 1 -> showToast(mContext, getString(R.string.add_qimar_quantity))
                age < 1 -> showToast(mContext, getString(R.string.age_required_for_qimar))
                else -> {
                    qimarQuantity.qimarQuantity = quantity.toString()
                    qimarQuantity.qimarAge = age.toString()
                    qimarQuantityList.add(qimarQuantity)
                    qimarQuantityListAdapter!!.notifyDataSetChanged()
                    // The entry container is shown after the first entry. onClick hides it again
                    // once the list is empty.
                    if (qimarQuantityList.size > 0) llQuantityView2.visibility = View.VISIBLE
                    etQimarQuantity.setText("")
                    etQimarAge.setText("")
                }
            }
        }

        // Only the quantity is parsed as a number. Height, chest and shoulder are kept as any
        // non-empty text. They are checked in that order, so only the first missing one is
        // reported.
        imgThobAddMore.setOnClickListener {
            val thobQuantityItem = ThobQuantity()
            var quantity = 0
            var height: String
            var chest: String
            var shoulder: String

            try {
                quantity = etThobQuantity.text.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()

            }
            height = etThobHeight.text.toString()
            chest = etThobChest.text.toString()
            shoulder = etThobShoulder.text.toString()

            when {
                quantity < 1 -> showToast(mContext, getString(R.string.thob_required))
                height == "" -> showToast(mContext, getString(R.string.height_required_for_qimar))
                chest == "" -> showToast(mContext, getString(R.string.chest_size_required_for_qimar))
                shoulder == "" -> showToast(mContext, getString(R.string.shoulder_size_required_qimar))
                else -> {
                    thobQuantityItem.thobQuantity = quantity.toString()
                    thobQuantityItem.thobHeight = height
                    thobQuantityItem.thobChest = chest
                    thobQuantityItem.thobShoulder = shoulder
                    thobQuantityList.add(thobQuantityItem)
                    thobQuantityListAdapter!!.notifyDataSetChanged()
                    if (thobQuantityList.size > 0) llQuantityView.visibility = View.VISIBLE
                    etThobQuantity.setText("")
                    etThobHeight.setText("")
                    etThobChest.setText("")
                    etThobShoulder.setText("")
                }
            }
        }

    }

    private fun fetchAllProduct() {
        // With no network, or a null retrofitClient, nothing is requested and no message is shown.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            retrofitClient?.getAllRequireProduct()?.let {
                RetrofitService.allRaiseProducts(getDialog(mContext), it, object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>) {
                        val model = result.body() as AllRequireProductModel
                        // Status "1" means success. Any other status shows the server message. An
                        // empty data list leaves productList and the adapter unset.
                        if (model.status == "1") {
                            if (model.data.size > 0) {
                                productList = model.data
                                var qimar: Datum? = null
                                var thob: Datum? = null
                                // Names are compared exactly and case-sensitively. If a name
                                // appears more than once, the last match is kept.
                                for (i in productList!!.indices) {
                                    if (productList?.get(i)?.name == "QIMAR") {
                                        qimar = productList?.get(i)
                                    } else if (productList?.get(i)?.name == "THOB") {
                                        thob = productList?.get(i)
                                    }
                                }
                                try {
                                    // Removing these two entries before building the adapter keeps
                                    // them out of the main list and out of the product quantity
                                    // string.
                                    productList?.remove(qimar)
                                    productList?.remove(thob)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The activity is passed in as the listener, and the adapter is
                                // rebuilt each time this callback succeeds.
                                productListAdapter = RequireProductListAdapter(mContext, productList!!, this@RaiseRequirementActivity)
                                val layoutManager = LinearLayoutManager(applicationContext)
                                rvRequirement.layoutManager = layoutManager
                                rvRequirement.adapter = productListAdapter
                                productListAdapter?.notifyDataSetChanged()
                            }
                        } else
                            showToast(mContext, model.message)
                    }

                    override fun onResponseFailed(error: String) {
                        Log.v("RESPONSE_ERROR", error)
                    }
                })
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the base handling, so the exit animation applies to the closing screen. It
        // also runs after a successful submit, because the callback calls this method.
        QuendelTransition.overridePendingTransitionExit(this)
    }

    /**
     * Expects the view tag to be an Int row position. The size check ignores a position at or
     * beyond the list's end.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgQimarCancel -> {
                val pos = v.tag as Int
                if (qimarQuantityList.size > pos) {
                    qimarQuantityList.removeAt(pos)
                    qimarQuantityListAdapter!!.notifyDataSetChanged()
                    if (qimarQuantityList.size == 0) llQuantityView2.visibility = View.GONE
                }
            }
            R.id.imgThobCancel -> {
                val pos = v.tag as Int
                if (thobQuantityList.size > pos) {
                    thobQuantityList.removeAt(pos)
                    thobQuantityListAdapter!!.notifyDataSetChanged()
                    if (thobQuantityList.size == 0) llQuantityView.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView?.maxWidth = Integer.MAX_VALUE
        // Attaches the query listener that filters the product list while the user types.
        search(searchView!!)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                // The fields are saved first because submitRequirement reads otherName and
                // otherValue rather than the views. The item still falls through to the base
                // handler.
                otherName = etProductName.text.toString()
                otherValue = etQuantity.text.toString()
                qimarQuantity = etQimarQuantity.text.toString()
                qimarAge = etQimarAge.text.toString()
                thobQuantity = etThobQuantity.text.toString()
                thobHeight = etThobHeight.text.toString()
                thobShoulder = etThobShoulder.text.toString()
                thobChest = etThobChest.text.toString()

                submitRequirement()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun search(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Each keystroke re-filters the product adapter. Before the fetch completes the
                // adapter is null, so this does nothing.
                productListAdapter?.filter?.filter(query)
                return true
            }
        })
    }

    // Builds a comma-separated list of "id:quantity" entries for products with a quantity
    private fun allProductQuantity(): String {
        // The counter i tracks how many products were included, so that only later entries get a
        // leading comma. Products with an empty quantity are skipped. For example, (5,"2"), (7,"")
        // and (9,"1") give "5:2,9:1". If nothing qualifies, the result is "".
        val productQuantityList: ArrayList<Datum> = productListAdapter?.productQuantityList() ?: ArrayList()
        var productQuantity = ""
        var i = 0
        var k = 0
        var l = productQuantityList.size
        if (k < l) {
            do {
                val item: Datum = productQuantityList[k]
                if (i == 0) {
                    if (item.quantity.isNotEmpty()) {
                        productQuantity = ("${item.id}:${item.quantity}")
                        i++
                    }
                } else {
                    if (item.quantity.isNotEmpty()) {
                        productQuantity = productQuantity + "," + item.id + ":" + item.quantity
                        i++

                    }
                }
                k++
            } while (k < l)
        }
        if (i >= 1) {
            return productQuantity
        }
        return productQuantity
    }

    private fun submitRequirement() {
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
        val quantity: String = allProductQuantity()
        val thobQuantity: String = getThobQuantity()
        val qimarQuantity: String = getQimarQuantity()
        // A toast appears only when all four sources are empty. The free-text product counts as
        // present only when both its name and its value are filled in. For example, a name without
        // a value, with no other entries, shows the toast.
        when {
            quantity.isEmpty() && (otherValue.isEmpty() || otherName.isEmpty()) &&
                    thobQuantity.isEmpty() && qimarQuantity.isEmpty() -> showToast(mContext, getString(R.string.product_count_required))
            // Without network the request is skipped and no message is shown.
            NetworkHandler.isNetworkAvailable(mContext) -> retrofitClient?.submitRequirement(
                    teacherId, otherName, otherValue, getQimarQuantity(),
                    getThobQuantity(), quantity)
                    ?.let {
                        // A SpotsDialog is shown while waiting. The body is read as raw JSON text
                        // rather than a typed model.
                        RetrofitService.getResponseBody(SpotsDialog(mContext), it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseBody = result.body() as ResponseBody
                                // string() consumes the OkHttp body, so it is read once into the
                                // JSONObject. getString throws if "status" or "message" is
                                // missing.
                                val jsonObject = JSONObject(responseBody.string())
                                val status = jsonObject.getString("status")
                                if (status == "1") {
                                    showToast(mContext, jsonObject.getString("message"))
                                    // Closing through onBackPressed also plays the exit
                                    // transition.
                                    onBackPressed()
                                } else {
                                    showToast(mContext, jsonObject.getString("message"))
                                }
                            }

                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        })
                    }
        }
    }

    /**
     * Joins each entry as "quantity:age", separated by commas. For example, entries (2,5) and
     * (1,7) give "2:5,1:7". An empty list gives "". The result is also stored in the qimarQuantity
     * field.
     */
    private fun getQimarQuantity(): String {
        var strQimarQuantity: String
        if (qimarQuantityList.size > 0) {
            var i = 0
            val l = qimarQuantityList.size
            while (i < l) {
                if (i == 0) {
                    qimarQuantity = qimarQuantityList[i].qimarQuantity + ":" + qimarQuantityList[i].qimarAge
                } else {
                    qimarQuantity = qimarQuantity + "," + qimarQuantityList[i].qimarQuantity + ":" + qimarQuantityList[i].qimarAge
                }
                i++
            }
            strQimarQuantity = qimarQuantity
        } else {
            qimarQuantity = ""
            strQimarQuantity = ""
        }
        return strQimarQuantity
    }

    /**
     * Joins each entry as "quantity:height:chest:shoulder", separated by commas. For example,
     * (1,"120","30","12") and (2,"130","32","13") give "1:120:30:12,2:130:32:13". An empty list
     * gives "", and the result is also stored in the thobQuantity field.
     */
    private fun getThobQuantity(): String {
        var strThobQuantity: String
        if (thobQuantityList.size > 0) {
            var i = 0
            val l = thobQuantityList.size
            while (i < l) {
                if (i == 0) {
                    thobQuantity = thobQuantityList[i].thobQuantity + ":" + thobQuantityList[i].thobHeight + ":" +
                            thobQuantityList[i].thobChest + ":" + thobQuantityList[i].thobShoulder
                } else {
                    thobQuantity = thobQuantity + "," + thobQuantityList[i].thobQuantity + ":" +
                            thobQuantityList[i].thobHeight + ":" + thobQuantityList[i].thobChest + ":" +
                            thobQuantityList[i].thobShoulder
                }
                i++
            }
            strThobQuantity = thobQuantity
        } else {
            thobQuantity = ""
            strThobQuantity = ""
        }
        return strThobQuantity
    }
}
