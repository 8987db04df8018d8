/*
 * Collects a requirement request and submits it in one call. The request holds quantities for a
 * product list loaded from the server, a free-text product name and quantity, and any number of
 * QIMAR (quantity, age) and THOB (quantity, height, chest, shoulder) entries. On create, the
 * product list is fetched with the QIMAR and THOB items taken out, and the rest is shown in a
 * RecyclerView that the toolbar search filters. The QIMAR and THOB lists are shared with their
 * adapters: the add buttons append checked entries, and row cancel clicks come back through
 * onClick to remove them. The done item reads the fields, turns everything into comma-separated,
 * colon-joined strings, and posts them with the stored TeacherId.
 */
package com.prilatia.ut.tarbiyah.ui.supervisor.requirement

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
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

class SPRaiseRequirementActivity : BaseActivity(), View.OnClickListener {
    private var searchView: SearchView? = null
    /**
     * Stays null until the product fetch succeeds with a status of "1" and a non-empty list, and
     * then holds that list without QIMAR and THOB.
     */
    private var productList: ArrayList<Datum>? = null
    /**
     * Created only inside the fetch callback, so search filtering and allProductQuantity see null,
     * and do nothing, until the products have loaded.
     */
    private var productListAdapter: RequireProductListAdapter? = null
    private var thobQuantityListAdapter: ThobQuantityListAdapter? = null
    private var qimarQuantityListAdapter: QimarQuantityListAdapter? = null
    /**
     * The adapter receives this same list object, so rows stay in step only because every add or
     * remove is followed by notifyDataSetChanged.
     */
    private var thobQuantityList = ArrayList<ThobQuantity>()
    private var qimarQuantityList = ArrayList<QimarQuantity>()
    private var isMore = false
    /**
     * Copied from the form fields when done is tapped and read by submitRequirement; otherName and
     * otherValue are sent exactly as typed.
     */
    private var otherName: String = ""
    private var otherValue: String = ""
    /**
     * Briefly hold raw field text, but getQimarQuantity and getThobQuantity overwrite them with
     * the serialised list (or "") before anything is sent.
     */
    private var qimarQuantity: String = ""
    private var qimarAge: String = ""
    private var thobQuantity: String = ""
    private var thobHeight: String = ""
    private var thobShoulder: String = ""
    private var thobChest: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_raise_requirement2)
        showHomeBackOnToolbar(toolbar)
        title = "Raise Requirement"
        initViews()
    }

    /**
     * The fetch only starts a request here, so both entry lists and their adapters are in place
     * before any callback can arrive.
     */
    private fun initViews() {
        fetchAllProduct()
        val linearLayoutManager = LinearLayoutManager(this.mContext)
        val linearLayoutManager1 = LinearLayoutManager(this.mContext)
        thobQuantityListAdapter = ThobQuantityListAdapter(this.mContext, thobQuantityList, this)
        rvThobQuantity.layoutManager = linearLayoutManager
        rvThobQuantity.adapter = thobQuantityListAdapter
        qimarQuantityListAdapter =
            QimarQuantityListAdapter(this.mContext, qimarQuantityList, this)
        rvQimarQuantity.layoutManager = linearLayoutManager1
        rvQimarQuantity.adapter = qimarQuantityListAdapter

        imgQimarAddMore.setOnClickListener {

            val qimarQuantity = QimarQuantity()
            var quantity = 0
            var qimarAge = 0

            try {
                // A blank or non-numeric entry throws, and the value stays 0; if the quantity
                // fails, the age is never parsed, but the quantity check below fires first anyway.
                quantity = etQimarQuantity.text.toString().toInt()
                qimarAge = etQimarAge.text.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Checks run in order and only the first failure is shown. For example, quantity "2"
            // with age "" gives a quantity of 2 and an age of 0, so the age toast appears and
            // nothing is added.
            if (quantity < 1) {
                showToast(mContext, getString(R.string.add_qimar_quantity))
            } else if (qimarAge < 1) {
                showToast(mContext, getString(R.string.age_required_for_qimar))
            } else {
                qimarQuantity.qimarQuantity = quantity.toString()
                qimarQuantity.qimarAge = qimarAge.toString()
                qimarQuantityList.add(qimarQuantity)
                qimarQuantityListAdapter!!.notifyDataSetChanged()

                // This is always true after an add, so the section becomes visible with the first
                // entry; onClick hides it again when the list empties.
                if (qimarQuantityList.size > 0) {
                    llQuantityView2.visibility = View.VISIBLE
                }
                // The fields are cleared only on success, so after a validation toast the user can
                // correct the input without retyping it.
                etQimarQuantity.setText("")
                etQimarAge.setText("")
            }
        }

        imgThobAddMore.setOnClickListener {
            val thobQuan = ThobQuantity()
            var quantity = 0

            try {
                quantity = etThobQuantity.text.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Height, chest and shoulder are kept as free text and only checked for being
            // non-empty, so any non-blank value is accepted and later joined into the THOB string.
            val thobHeight = etThobHeight.text.toString()
            val thobChest = etThobChest.text.toString()
            val thobShoulder = etThobShoulder.text.toString()

            if (quantity < 1) {
                showToast(mContext, getString(R.string.thob_required))
            } else if (thobHeight == "") {
                showToast(mContext, getString(R.string.height_required_for_qimar))
            } else if (thobChest == "") {
                showToast(mContext, getString(R.string.chest_size_required_for_qimar))
            } else if (thobShoulder == "") {
                showToast(mContext, getString(R.string.shoulder_size_required_qimar))
            } else {
                thobQuan.thobQuantity = quantity.toString()
                thobQuan.thobHeight = thobHeight
                thobQuan.thobChest = thobChest
                thobQuan.thobShoulder = thobShoulder

                thobQuantityList.add(thobQuan)
                thobQuantityListAdapter!!.notifyDataSetChanged()

                if (thobQuantityList.size > 0) {
                    llQuantityView.visibility = View.VISIBLE
                }
                etThobQuantity.setText("")
                etThobHeight.setText("")
                etThobChest.setText("")
                etThobShoulder.setText("")
            }
        }

    }

    /**
     * Without network access this returns without a request or a message, and the product list
     * stays empty.
     */
    private fun fetchAllProduct() {
        if (NetworkHandler.isNetworkAvailable(this.mContext)) {
            retrofitClient?.run {
                getAllRequireProduct()?.run {
                    RetrofitService.allRaiseProducts(
                        getDialog(
                            this@SPRaiseRequirementActivity.mContext
                        ), this, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val allProductModel = result.body() as AllRequireProductModel
                                // Any status other than "1" shows the server message; a status of
                                // "1" with an empty data list leaves the screen unchanged.
                                if (allProductModel.status == "1") {
                                    if (allProductModel.data.size > 0) {
                                        productList = allProductModel.data

                                        var thob: Datum? = null
                                        var qimar: Datum? = null

                                        // Names must match "QIMAR" or "THOB" exactly, and if a
                                        // name repeats, the last matching item is the one removed.
                                        for (i in 0 until productList!!.size) {
                                            if (productList!![i].name == "QIMAR") {
                                                qimar = productList!![i]
                                            } else if (productList!![i].name == "THOB") {
                                                thob = productList!![i]
                                            }
                                        }

                                        // QIMAR and THOB have their own entry sections, so keep them out of the list
                                        try {
                                            qimar?.run {
                                                productList!!.remove(this)
                                            }
                                            thob?.run {
                                                productList!!.remove(this)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // A new adapter and layout manager are made on every
                                        // successful load, replacing any earlier ones.
                                        productListAdapter =
                                            RequireProductListAdapter(
                                                this@SPRaiseRequirementActivity.mContext,
                                                productList,
                                                this@SPRaiseRequirementActivity
                                            )
                                        val lManager =
                                            LinearLayoutManager(this@SPRaiseRequirementActivity.applicationContext)
                                        rvRequirement.layoutManager = lManager
                                        rvRequirement.adapter = productListAdapter
                                        productListAdapter?.run {
                                            notifyDataSetChanged()
                                        }
                                    }
                                } else {
                                    showToast(
                                        this@SPRaiseRequirementActivity.mContext,
                                        allProductModel.message
                                    )
                                }
                            }

                            // Failures are only logged, so the user sees no error and the list
                            // stays as it was.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        })
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed(), so it follows the finish that the default back
        // handling starts; submitRequirement also comes through here on success.
        QuendelTransition.overridePendingTransitionExit(this)
    }

    override fun onClick(view: View?) {
        // Only the two cancel ids are handled, and any other clicked view is ignored.
        when (view?.id) {

            R.id.imgQimarCancel -> {
                // The row position is read from the view tag, and the cast throws if the tag is
                // not an Int; the size check skips a position that is no longer in the list.
                val pos = view.tag as Int
                if (qimarQuantityList.size > pos) {
                    qimarQuantityList.removeAt(pos)
                    qimarQuantityListAdapter!!.notifyDataSetChanged()

                    if (qimarQuantityList.size == 0) {
                        llQuantityView2.visibility = View.GONE
                    }
                }
            }

            R.id.imgThobCancel -> {
                val pos = view.tag as Int
                if (thobQuantityList.size > pos) {
                    thobQuantityList.removeAt(pos)
                    thobQuantityListAdapter!!.notifyDataSetChanged()

                    if (thobQuantityList.size == 0) {
                        llQuantityView.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the options menu from XML
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)

        // Get the SearchView and set the searchable configuration
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        // Both the search service and the inflated search action view are assumed present, because
        // the !! and cast throw otherwise.
        searchView!!.setSearchableInfo(searchManager!!.getSearchableInfo(componentName))
        // Let the search view use the full available width
        searchView!!.setMaxWidth(Int.MAX_VALUE)
        // The listener is attached each time the menu is created, and filtering goes through
        // whatever productListAdapter holds at the moment of each query.
        search(searchView!!)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                // The field text is read before submitRequirement runs. The free-text pair is then
                // checked there; the QIMAR and THOB fields are rebuilt from their lists.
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
        // The done item also falls through to the superclass after submitting.
        return super.onOptionsItemSelected(item)
    }

    private fun search(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit handling to the SearchView default, because
                // filtering already happens as the text changes.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {

                // filter recycler view when text is changed
                productListAdapter?.filter?.filter(query)
                // The query reaches the adapter's filter only once products have loaded; before
                // that the safe calls skip it.
                return true
            }
        })
    }


    // Builds "id:quantity" pairs, comma separated, for every product with a quantity
    private fun allProductQuantity(): String {
        // A null adapter gives an empty loop. Items with an empty quantity are skipped, so ids 4
        // ("2"), 9 ("") and 11 ("1") give "4:2,11:1".
        val allQuantity: ArrayList<Datum>? = productListAdapter?.productQuantityList()
        var querryListProd = ""
        var mainQuantityList = ""

        var valueCount = 0

        for (datum in allQuantity ?: ArrayList()) {
            if (mainQuantityList.isEmpty() && datum.quantity.isNotEmpty()) {
                mainQuantityList = "${datum.id}:${datum.quantity}"
                valueCount++
                continue
            }
            if (datum.quantity.isNotEmpty()) {
                mainQuantityList += ",${datum.id}:${datum.quantity}"
                valueCount++
            }
        }

        // When no item has a quantity, this returns an empty string, which submitRequirement
        // treats as "no products chosen".
        if (valueCount >= 1) {
            return mainQuantityList
        } else {
            return querryListProd
        }
    }

    private fun submitRequirement() {
        val teacherId = AppPreference.getStringPreference(this.mContext, "TeacherId")
        val prodId = allProductQuantity()
        val thobQuan = getThobQuantity()
        val qimarQuan = getQimarQuantity()

        // Blocks submission only when there are no product pairs, the free-text name or quantity
        // is blank, and both entry lists are empty. For example, name "Pens" with a blank quantity
        // and nothing else is refused, but any QIMAR entry on its own passes.
        if ((prodId.isEmpty() && (otherValue.isEmpty() || otherName.isEmpty())) && thobQuan.isEmpty() && qimarQuan.isEmpty()) {
            showToast(this.mContext, getString(R.string.product_count_required))
        } else {
            if (NetworkHandler.isNetworkAvailable(this.mContext)) {
                retrofitClient?.run {
                    // The QIMAR and THOB strings are rebuilt here from the same lists, so they
                    // equal qimarQuan and thobQuan.
                    submitSVRequirement(
                        teacherId,
                        otherName,
                        otherValue,
                        getQimarQuantity(),
                        getThobQuantity(),
                        prodId
                    )?.run {
                        RetrofitService.getResponseBody(
                            SpotsDialog(this@SPRaiseRequirementActivity.mContext),
                            this, object : WebResponse {
                                override fun onResponseSuccess(result: Response<*>) {
                                    val body: ResponseBody = result.body() as ResponseBody
                                    // The body is read once and parsed as JSON; a missing "status"
                                    // or "message" key makes getString throw.
                                    val obj = JSONObject(body.string())
                                    if (obj.getString("status") == "1") {
                                        showToast(
                                            this@SPRaiseRequirementActivity.mContext,
                                            obj.getString("message")
                                        )
                                        // On status "1" the screen closes after the toast; any
                                        // other status keeps the form filled in so the user can
                                        // retry.
                                        onBackPressed()
                                    } else {
                                        showToast(
                                            this@SPRaiseRequirementActivity.mContext,
                                            obj.getString("message")
                                        )
                                    }
                                }

                                override fun onResponseFailed(error: String) {
                                    Log.v("RESPONSE_ERROR", error)
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Each entry becomes quantity:age, and entries are joined by commas. For example, (2,5) and
     * (1,7) give "2:5,1:7", and an empty list gives "". The field is reset each call, so repeated
     * calls return the same string.
     */
    private fun getQimarQuantity(): String {
        if (qimarQuantityList.size > 0) {
            var isFirst = 0
            for (i in 0 until qimarQuantityList.size) {
                qimarQuantity = if (isFirst == 0) {
                    qimarQuantityList[i].qimarQuantity + ":" + qimarQuantityList[i].qimarAge
                } else {
                    qimarQuantity + "," + qimarQuantityList[i].qimarQuantity + ":" + qimarQuantityList[i].qimarAge
                }
                isFirst++
            }
        } else {
            qimarQuantity = ""
        }
        return qimarQuantity
    }


    /**
     * Each entry becomes quantity:height:chest:shoulder, and entries are joined by commas. For
     * example, (3, "120", "40", "15") gives "3:120:40:15", and an empty list gives "".
     */
    private fun getThobQuantity(): String {
        if (thobQuantityList.size > 0) {
            var isFirst = 0
            for (i in 0 until thobQuantityList.size) {
                thobQuantity = if (isFirst == 0) {
                    thobQuantityList[i].thobQuantity + ":" + thobQuantityList[i].thobHeight + ":" + thobQuantityList[i].thobChest + ":" + thobQuantityList[i].thobShoulder
                } else {
                    thobQuantity + "," + thobQuantityList[i].thobQuantity + ":" + thobQuantityList[i].thobHeight + ":" + thobQuantityList[i].thobChest + ":" + thobQuantityList[i].thobShoulder
                }
                isFirst++
            }
        } else {
            thobQuantity = ""
        }
        return thobQuantity
    }
}
