/*
 * Records a sale of products to the student passed in the "STUDENT" intent extra. onCreate fills
 * the name and ID fields and fetches the product list into a spinner, whose first entry is a
 * placeholder; picking a product fills the unit price. The add icon turns the picked product and
 * the typed quantity into a row of productQuantityList, shown by a RecyclerView, and keeps
 * totalAmount in step, while row cancel clicks come back through onClick to remove rows and
 * subtract. Submit validates the fields, asks for confirmation, then sends all rows as one encoded
 * string with the student id, receipt number and stored teacher id.
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.product.ProductQuantityListAdapter
import com.prilatia.ut.tarbiyah.model.product.AllProductModel
import com.prilatia.ut.tarbiyah.model.product.Product
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class AddSaleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent in onCreate and dereferenced with !! there and in submitSale, so the
     * screen needs the "STUDENT" extra.
     */
    private var student: Datum? = null
    /**
     * Replaced wholesale by the fetched list, with the placeholder at index 0, so spinner
     * positions index it directly.
     */
    private var productList: ArrayList<Product> = java.util.ArrayList()
    /**
     * Rows the user has added; this same list is handed to the adapter, so each change here is
     * followed by notifyDataSetChanged.
     */
    private var productQuantityList: ArrayList<Product> = java.util.ArrayList()
    private var productQuantityListAdapter: ProductQuantityListAdapter? = null
    /**
     * Zero means no product has been picked yet; it is only ever set to positions above 0, so
     * choosing the placeholder again keeps the previous product.
     */
    private var selectedPosition: Int = 0
    /**
     * Running sum of the row totals: it grows in createSaleList, shrinks in onClick and goes back
     * to 0 when the last row is removed.
     */
    private var totalAmount: Int = 0


    /**
     * Name of the most recently picked product, set in onItemSelected.
     */
    private var saleType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sale)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.add_sale)

        val b = intent.extras
        // If the extras or the key are missing this is null, and the !! on the next line throws.
        student = b?.getParcelable<Datum>("STUDENT")

        findViewById<EditText>(R.id.etName).setText(student!!.name)
        findViewById<EditText>(R.id.etStudentId).setText(student!!.studentId)

        // The request is asynchronous, so the spinner is only filled later, in the response
        // callback.
        fetchAllProduct()

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val name = findViewById<EditText>(R.id.etName).text.toString().trim()
            val studentId = findViewById<EditText>(R.id.etStudentId).text.toString()
            val unitPrice = findViewById<EditText>(R.id.etUnitPrice).text.toString()
            val quantity = findViewById<EditText>(R.id.etQuantity).text.toString().trim()
            val receiptNumber = findViewById<EditText>(R.id.etReceiptNumber).text.toString().trim()

            // The checks run in order and only the first empty field gets a toast; there must also
            // be at least one added row.
            if (name == "") {
                showToast(getString(R.string.name_empty))
            } else if (studentId == "") {
                showToast(getString(R.string.id_empty))
            } else if (unitPrice == "") {
                showToast(getString(R.string.unit_price_empty))
            }else if (quantity == "") {
                showToast(getString(R.string.quantity_empty))
            }else if (productQuantityList.size == 0) {
                showToast(getString(R.string.pls_add_sale))
            } else if (receiptNumber == "") {
                showToast(getString(R.string.receipt_num_empty))
            }else {
                AppAlerts().showAlertWithAction(this, "", getString(R.string.confirm_add_sale), getString(R.string.positive_btn_yes),
                getString(R.string.negative_btn_no), { _, which ->
                    Log.e("sale_which", "" + which)
                        submitSale(receiptNumber)
                    }, true)
            }
        }

        // Adding a row requires a real product to have been picked from the spinner first.
        findViewById<ImageView>(R.id.imgAddQuantity).setOnClickListener {
          if (selectedPosition > 0){
              createSaleList()
          }else{
              BaseActivity.showToast(mContext,getString(R.string.have_select_sale_first))
          }
        }

        // The adapter must exist before any add or cancel click, because createSaleList and
        // onClick use it with !!.
        initQuantityRecycler()
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * The exit transition runs after the activity finishes; the submit dialogs also leave through
     * here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }

    /**
     * Does nothing when there is no network, client or call. On status "1" with data it fills the
     * spinner, on any other status it shows the server message, and a failure is only logged.
     */
    private fun fetchAllProduct() {

        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofitApiClient = retrofitClient
            if (retrofitApiClient != null) {
                val call = retrofitApiClient.getAllProduct()
                if (call != null) {
                    RetrofitService.allProducts(
                            getDialog(mContext),
                            call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val allProductModel = result.body() as AllProductModel
                            if (allProductModel.status == "1") {
                                if (allProductModel.data.size > 0) {
                                    val product = Product()
                                    // The response's own list becomes productList, so the
                                    // placeholder is inserted into it.
                                    productList = allProductModel.data as ArrayList<Product>
                                    // Prepend a placeholder entry so that position 0 means "nothing selected"
                                    if(!productList[0].name.equals("Select Sale")) {
                                        product.name = "Select Sale"
                                        product.productCode = ""
                                        productList.add(0,product)
                                    }


                                    initSpinner()
                                }
                            } else {
                                showToast(mContext, allProductModel.message)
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

    private fun initSpinner() {
        // ArrayAdapter shows each Product through its toString, with the placeholder first.
        val spnAdapter: ArrayAdapter<Product> = ArrayAdapter<Product>(this,
                R.layout.row_spn_fee, productList)
        findViewById<Spinner>(R.id.spnFee).adapter = spnAdapter
        findViewById<Spinner>(R.id.spnFee).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is ignored, so the price field and selectedPosition still hold the
                // previous product.
                if (position > 0) {
                    saleType = productList[position].name
                    // Only fills the visible field; the row total in createSaleList reads
                    // sellPrice from productList, not from this field.
                    findViewById<EditText>(R.id.etUnitPrice).setText(productList[position].sellPrice)
                    selectedPosition = position
                }
            }
        }
        spnAdapter.notifyDataSetChanged()
    }
    /**
     * If the quantity fails to parse it stays 0 and a toast is shown. If only the price fails, the
     * row is still added with a total of "0".
     */
    private fun createSaleList() {
        var quantity = 0
        var unitPrice = 0
        var product = Product()
        try {
            quantity = findViewById<EditText>(R.id.etQuantity).text.toString().trim().toInt()
            unitPrice = productList[selectedPosition].sellPrice.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (quantity > 0) {
            // Each row gets its own copy of the picked product, so that adding the same product
            // again keeps this row's quantity and total.
            product.name = productList[selectedPosition].name
            product.productCode = productList[selectedPosition].productCode
            product.sellPrice = productList[selectedPosition].sellPrice
            product.quantity = quantity.toString()
            // For example, a unit price of 50 and a quantity of 3 give a row total of "150" and
            // add 150 to totalAmount.
            totalAmount += (unitPrice * quantity)
            product.totalAmount = (unitPrice * quantity).toString()
            // A running total that is not positive is shown and stored as 0.
            if (totalAmount > 0) {
                findViewById<TextView>(R.id.tvTotalAmount).text = totalAmount.toString()
            } else {
                findViewById<TextView>(R.id.tvTotalAmount).text = "0"
                totalAmount = 0
            }
            productQuantityList.add(product)
            productQuantityListAdapter!!.notifyDataSetChanged()
            // Reveals the container for the rows once there is at least one.
            findViewById<LinearLayout>(R.id.llQuantityView).visibility = View.VISIBLE
        } else {
            BaseActivity.showToast(mContext, getString(R.string.pls_select_quantity))
        }
    }
    private fun initQuantityRecycler() {
        // This activity is passed to the adapter as its click listener, and onClick expects the
        // cancel view's tag to be the row index.
        productQuantityListAdapter = ProductQuantityListAdapter(mContext, productQuantityList, this)
        val linearLayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rvProductQuantity).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvProductQuantity).adapter = productQuantityListAdapter
        productQuantityListAdapter?.notifyDataSetChanged()
    }
    /**
     * For example, rows worth 150 and 40 give a total of 190; cancelling row 0 leaves 40 and one
     * row.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.imgCancel) {
                val pos = v.tag as Int
                totalAmount -= productQuantityList[pos].totalAmount.toInt()
                findViewById<TextView>(R.id.tvTotalAmount).text = totalAmount.toString()

                productQuantityList.removeAt(pos)
                productQuantityListAdapter!!.notifyDataSetChanged()
                // Emptying the list hides the container and clears any leftover total.
                if (productQuantityList.size == 0) {
                    findViewById<LinearLayout>(R.id.llQuantityView).visibility = View.GONE
                    totalAmount=0
                }
            }
        }
    }
    /**
     * The teacher id is read from preferences under "TeacherId" and the rows are encoded before
     * the network check.
     */
    private fun submitSale(saleReceipt: String) {
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
           val productCodeQuantity= allProductCodeQuantity()
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofitApiClient = retrofitClient
            if (retrofitApiClient != null) {
                val call = retrofitApiClient.submitSale(productCodeQuantity, student!!.id, saleReceipt, teacherId)

                if (call != null) {
                    RetrofitService.getResponseBody(SpotsDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val r = result.body() as ResponseBody
                            // The body is read once as a string and parsed as a JSON object with
                            // "status" and "message" keys.
                            val jsonResponse = r.string()
                            val jsonobj = JSONObject(jsonResponse)
                            if (jsonobj.getString("status") == "1") {
                                // Both outcomes show the server's message, and dismissing it
                                // leaves the screen through onBackPressed.
                                AppAlerts().showAlertMessage(this@AddSaleActivity,"",jsonobj.getString("message"),
                                        DialogInterface.OnClickListener { _, _ ->
                                            onBackPressed()
                                        })

                            } else {
                                AppAlerts().showAlertMessage(this@AddSaleActivity,"",jsonobj.getString("message"),
                                        DialogInterface.OnClickListener { _, _ ->
                                            onBackPressed()
                                        })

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

    // Builds "code:quantity:price" entries joined by commas
    private fun allProductCodeQuantity(): String {
        // For example, rows A1 with quantity 3 at 50 and B2 with quantity 1 at 20 give
        // "A1:3:50,B2:1:20"; with no rows it returns an empty string.
        var result = ""
        for ((count,product) in productQuantityList.withIndex()) {

            if (count == 0) {
                result = product.productCode + ":" + product.quantity+":"+ product.sellPrice
            } else {
                result += "," + product.productCode + ":" + product.quantity+":"+ product.sellPrice
            }

        }
        return result
    }
}
