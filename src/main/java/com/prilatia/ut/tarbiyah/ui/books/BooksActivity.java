/*
 * Shows a two-column grid of books and saves a tapped book's PDF to the cache before opening it.
 * init reads the "gridButton" and "bk_language" extras and picks the source: portfolio or handbook
 * requests go to the server, a student otherwise gets the subscriptions stored in preferences, and
 * other users get the full list from the server. Every source ends in updateBooks, which appends
 * to allBooks, the list the adapter shares. A tap opens the viewer if the file is already saved;
 * otherwise downloadPdf streams it with progress shown in the row, and writeResponseToFile saves
 * it on a worker thread.
 */
package com.prilatia.ut.tarbiyah.ui.books;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.app.MyApplication;
import com.prilatia.ut.tarbiyah.model.book.Book;
import com.prilatia.ut.tarbiyah.retrofits.ProgressListener;
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService;
import com.prilatia.ut.tarbiyah.ui.PdfWebViewActivity;
import com.prilatia.ut.tarbiyah.utils.AppAlerts;
import com.prilatia.ut.tarbiyah.utils.AppPreference;
import com.prilatia.ut.tarbiyah.utils.BaseActivity;
import com.prilatia.ut.tarbiyah.utils.QuendelTransition;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vallalix.retrofits.RetrofitApiClient;
import com.vallalix.retrofits.WebResponse;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class BooksActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.txt_no_records)
    AppCompatTextView mTxtNoRecords;
    SpotsDialog mProgressDialog;

    /**
     * Shared by reference with BooksAdapter, so it is changed in place and the adapter is
     * notified; it is final because pointing it at a new list would detach it from the adapter.
     */
    private final ArrayList<Book> allBooks = new ArrayList<>();
    /**
     * Taken from the application in init; every JSON parse here uses it, so it must be set before
     * any loader or tap runs.
     */
    private Gson gson;
    private BooksAdapter booksAdapter;
    /**
     * Set on the student path of init when neither portfolio nor handbook was requested, else by
     * isStudentSubscribed, which reads it.
     */
    private ArrayList<Book> studentBooks;
    /**
     * Read from the "UserType" preference; the value "student" selects the stored subscriptions as
     * the list and turns on the subscription check for each tap.
     */
    private String userType;
    /**
     * Reports whether a book's PDF is already saved, and is checked before every download.
     */
    private BookUtil bookUtil;
    /**
     * Starts empty so the equals checks in init work when no extras arrive; getString with a
     * default also gives empty when the bundle lacks the key.
     */
    private String gridButton = "";
    /**
     * Sent with every server request; Bundle.getString without a default gives null when a bundle
     * exists but lacks "bk_language".
     */
    private String language = "";

    /**
     * ButterKnife.bind must follow setContentView so the bound views exist, and precede init,
     * which uses the recycler and the no-records text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        ButterKnife.bind(this);
        showHomeBackOnToolbar(mToolbar);
        setTitle(getString(R.string.books));
        init();
    }

    /**
     * The exit transition is applied after the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        QuendelTransition.overridePendingTransitionExit(this);
    }

    private void init() {
        bookUtil = new BookUtil(this);
        // getExtras is null when the activity is started without extras; both fields then keep
        // their empty defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gridButton = bundle.getString("gridButton", "");
            language = bundle.getString("bk_language");
        }
        userType = AppPreference.getStringPreference(this, "UserType");
        mProgressDialog = new SpotsDialog(this);
        gson = MyApplication.Companion.getInstance().getGsonBuilder();
        // Must run before any loader, because updateBooks notifies booksAdapter, which is created
        // here.
        setupRecyclerView();

        if (gridButton.equals("portfolio")) {
            getPortfolioBooks();
        } else if (gridButton.equals("handbook")) {
            getHandBooks();
        } else {
            if (userType.equals("student")) {
                String studentSubscriptions = AppPreference.getStringPreference(this, "StudentSubscriptions");
                // An empty stored string means nothing was saved; the user gets an alert and
                // updateBooks is not called, so the no-books text stays hidden.
                if (!studentSubscriptions.isEmpty()) {

                    // Kept in studentBooks as well as shown, so isStudentSubscribed can reuse the
                    // parsed list.
                    studentBooks = gson.fromJson(
                            studentSubscriptions,
                            new TypeToken<ArrayList<Book>>() {
                            }.getType()
                    );
                    updateBooks(studentBooks);

                } else {
                    AppAlerts alert = new AppAlerts();
                    alert.show(mContext, getString(R.string.no_student_data_found));
                }

            } else {
                getAllBooks();
            }
        }

    }

    /**
     * The three loaders differ only in the client call; requireNonNull throws NullPointerException
     * at once if no client is available, before any request is built.
     */
    private void getPortfolioBooks() {
        RetrofitApiClient client = getRetrofitClient();
        Objects.requireNonNull(client);
        Call<ResponseBody> call = client.getPortfolioBooks(language);
        handleUserInfoResponse(call);
    }

    private void getAllBooks() {
        RetrofitApiClient client = getRetrofitClient();
        Objects.requireNonNull(client);
        Call<ResponseBody> call = client.getAllBooks(language);
        handleUserInfoResponse(call);
    }

    /**
     * Handbooks come from the client's getDirectBook call.
     */
    private void getHandBooks() {
        RetrofitApiClient client = getRetrofitClient();
        Objects.requireNonNull(client);
        Call<ResponseBody> call = client.getDirectBook(language);
        handleUserInfoResponse(call);
    }

    /**
     * Expects a JSON object whose "status" is a string; "1" means its "data" array is a list of
     * books, anything else shows "message" in an alert. Example: {"status":"1","data":[]} appends
     * nothing, so with an empty grid the no-books text appears.
     */
    private void handleUserInfoResponse(Call<ResponseBody> call) {
        RetrofitService.Companion.getResponseBody(new SpotsDialog(mContext), call, new WebResponse() {
            @Override
            public void onResponseSuccess(Response<?> response) {
                ResponseBody res = (ResponseBody) response.body();

                final JsonObject jsonObject;
                try {
                    // An OkHttp body can be read only once, so it is turned into a string first
                    // and parsed from that.
                    String strRes = res.string();
                    jsonObject = gson.fromJson(strRes, new TypeToken<JsonObject>() {
                    }.getType());

                } catch (IOException e) {
                    // A read failure is rethrown unchecked and is not caught by this callback.
                    throw new RuntimeException("Error in Gson conversion of Response body.");
                }
                if (jsonObject.get("status").getAsString().equals("1")) {
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                    ArrayList<Book> booksData = gson.fromJson(jsonArray, new TypeToken<ArrayList<Book>>() {
                    }.getType());
                    updateBooks(booksData);

                } else {
                    AppAlerts alert = new AppAlerts();
                    alert.show(mContext, jsonObject.get("message").getAsString());
                }


            }

            @Override
            public void onResponseFailed(String errorMessage) {
                // Server or network errors are logged and shown to the user, and the list is left
                // as it was.
                Log.v("RESPONSE_ERROR", errorMessage);
                AppAlerts alert = new AppAlerts();
                alert.show(mContext, errorMessage);
            }
        });
    }

    /**
     * Appends rather than replaces, so allBooks keeps anything added earlier; the no-records text
     * is shown only if the combined list is still empty after the append.
     */
    private void updateBooks(ArrayList<Book> booksData) {

        allBooks.addAll(booksData);
        booksAdapter.notifyDataSetChanged();
        if (allBooks.isEmpty()) {
            mTxtNoRecords.setText(R.string.no_books_found);
            mTxtNoRecords.setVisibility(View.VISIBLE);
        } else mTxtNoRecords.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        booksAdapter = new BooksAdapter(allBooks, this);
        mRecyclerView.setAdapter(booksAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // Students may open or download only books found in their subscriptions; any other user
        // type may use every book.
        booksAdapter.setOnBookClickListener(new OnBookClickListener<Book>() {
            @Override
            public void onBookClick(View view, int position, Book book, ImageView imgDownload,
                                    TextView txtValue, TextView txtValue2,
                                    ProgressBar progressBar, ConstraintLayout constraintProgress) {

                if (userType.equals("student")) {
                    if (isStudentSubscribed(book)) {
                        downloadIfNotAvailable(book, imgDownload, txtValue, txtValue2, progressBar, constraintProgress);
                    } else {
                        BaseActivity.Companion.showToast(BooksActivity.this, getString(R.string.not_subscribed));
                    }

                } else {
                    downloadIfNotAvailable(book, imgDownload, txtValue, txtValue2, progressBar, constraintProgress);
                }
            }
        });
    }

    /**
     * A saved PDF opens at once. Otherwise isNotDownloading stops a second download of the same
     * book while one runs; the flag is set before the request and is cleared only on the failure
     * paths, while after a save the next tap finds the file and opens it.
     */
    private void downloadIfNotAvailable(final Book book, final ImageView imgDownload, TextView txtValue, TextView txtValue2,
                                        ProgressBar progressBar, ConstraintLayout constraintProgress) {
        if (bookUtil.pdfExists(book.getId())){
            openBook(book);
        } else {
            if(book.isNotDownloading()){
                try{
                    book.setDownloading(true);
                    downloadPdf(book, imgDownload, txtValue, txtValue2, progressBar, constraintProgress);

                }catch (Exception ex){
                    // An exception while starting the download is logged and not shown to the
                    // user.
                    Log.e("Books Crash: ",ex.getMessage());
                }

            }

        }
    }


    /**
     * Passes the id, link and title as extras to PdfWebViewActivity, then plays the enter
     * transition.
     */
    private void openBook(Book book) {
        Intent intent = new Intent(this, PdfWebViewActivity.class);
        intent.putExtra("PDF_ID", book.getId());
        intent.putExtra("PDF_LINK", book.getPdfLink());
        intent.putExtra("PDF_TITLE", book.getTitle());
        startActivity(intent);
        QuendelTransition.overridePendingTransitionEnter(this);
    }

    /**
     * Swaps the row's download icon for its progress area, registers the progress listener, then
     * starts the download through the progress-reporting Retrofit instance.
     */
    private void downloadPdf(Book book, ImageView imgDownload, TextView txtValue, TextView txtValue2,
                             ProgressBar progressBar, ConstraintLayout constraintProgress) {
        imgDownload.setVisibility(View.GONE);
        constraintProgress.setVisibility(View.VISIBLE);
        setRetrofitProgressListener(new ProgressListener() {
            @Override
            public void update(final long bytesRead, final long contentLength, final boolean done) {
                // Whole percent of bytes read, computed in long before narrowing: 2,500 of 10,000
                // bytes gives 250000 / 10000 = 25.
                long percentage = (bytesRead * 100L) / contentLength;
                // Views in the row are changed only through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress((int) percentage, done, txtValue, txtValue2, progressBar, constraintProgress, book.getId());
                    }
                });
            }
        });
        Call<ResponseBody> call = RetrofitService.Companion.getProgressRetrofit().downloadFile(book.getPdfLink());
        handleDownloadPdfResponse(call, book, imgDownload, constraintProgress);
    }

    /**
     * On completion hides the percent label, bar and progress area, sets the done text and stores
     * the "_download_done_report_id_" preference for this book as true.
     */
    public void updateProgress(int progress, boolean isDone, TextView txtValue, TextView txtValue2,
                               ProgressBar progressBar, ConstraintLayout constraintProgress, String pdfId) {
        progressBar.setProgress(progress);
        // "%s%%" renders 25 as "25%".
        txtValue.setText(String.format("%s%%", progress));
        if (isDone) {
            txtValue2.setText(R.string.download_done);
            txtValue.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            constraintProgress.setVisibility(View.GONE);
            AppPreference.setBooleanPreference(this, "_download_done_report_id_"
                    + pdfId, true);
        }

    }

    private void handleDownloadPdfResponse(Call<ResponseBody> call, final Book book,
                                           final ImageView imgDownload, final ConstraintLayout constraintProgress) {
        // No dialog is passed for this request; progress shows in the row instead.
        RetrofitService.Companion.getResponseBody(null, call, new WebResponse() {
            @Override
            public void onResponseSuccess(Response<?> response) {
                final ResponseBody responseBody = (ResponseBody) response.body();
                // Hands the body on to be written to disk on a separate thread.
                saveResponseToFile(responseBody, book, imgDownload, constraintProgress);
            }

            @Override
            public void onResponseFailed(String errorMessage) {
                // Shows the download icon again, hides the progress area and lets a tap retry.
                book.setDownloading(false);
                imgDownload.setVisibility(View.VISIBLE);
                constraintProgress.setVisibility(View.GONE);
                AppAlerts alert = new AppAlerts();
                alert.show(mContext, errorMessage);
            }
        });

    }

    /**
     * Writes to disk on a new thread. Only the failure path posts back to the UI, and lets a tap
     * retry; a successful save changes no views here.
     */
    private void saveResponseToFile(final ResponseBody body, final Book book, final ImageView imgDownload, final ConstraintLayout constraintProgress) {
        // Any exception escaping the write is caught and logged here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    writeResponseToFile(body, book.getId(), new OnResponseSaveToFileListener() {
                        @Override
                        public void onSave(boolean written) {
                            if (!written) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        book.setDownloading(false);
                                        imgDownload.setVisibility(View.VISIBLE);
                                        constraintProgress.setVisibility(View.GONE);
                                        AppAlerts alert = new AppAlerts();
                                        alert.show(mContext, "Something went wrong while writing file.");
                                    }
                                });
                            }
                        }
                    });
                }catch (Exception ex){
                    Log.e("Books Thread Crash: ",ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Copies the body to <cacheDir>/<pdfId>.pdf in 4096-byte chunks, replacing any existing file.
     * It reports true after the flush and false on any IOException, after deleting the part
     * written, so that the book is not taken as downloaded.
     */
    private void writeResponseToFile(ResponseBody body, String pdfId, OnResponseSaveToFileListener listener) {
        try {
            File pdfFile = new File(getCacheDir(), pdfId + ".pdf");
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                body.contentLength();
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(pdfFile);
                // read fills up to 4096 bytes and returns the count, or -1 at the end; only that
                // count is written. Example: 10,000 bytes arrive as 4096, 4096 and 1808, then -1
                // ends the loop.
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                listener.onSave(true);
            } catch (IOException e) {
                e.printStackTrace();
                pdfFile.delete();
                listener.onSave(false);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onSave(false);
        }
    }


    /**
     * Depends on how Book defines equals. The portfolio and handbook paths of init leave
     * studentBooks unset, so it is read here from the stored subscriptions.
     */
    private boolean isStudentSubscribed(Book book) {
        // Gson returns null for empty input, and the null check on the result keeps contains from
        // being called on null.
        if (studentBooks == null) {
            studentBooks = gson.fromJson(AppPreference.getStringPreference(this, "StudentSubscriptions"),
                    new TypeToken<ArrayList<Book>>() {
                    }.getType());
        }
        return studentBooks != null && studentBooks.contains(book);
    }
}
