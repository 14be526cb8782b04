package app.ui.writing

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.BaseFragment

/**
 * The post writer page: a title, a body and an attached image (e.g. a screenshot). The page knows
 * whether anything was entered, so leaving it can ask first.
 */
class WritingFragment(private val activity: Activity) : BaseFragment(activity) {

    private var title: String = ""
    private var body: String = ""
    private var imageUri: Uri? = null
    private var titleView: EditText? = null
    private var bodyView: EditText? = null

    override fun getParentActivity(): Activity = activity

    fun setTitle(title: String) {
        this.title = title
        titleView?.setText(title)
    }

    fun setBody(body: String) {
        this.body = body
        bodyView?.setText(body)
    }

    fun setImageUri(uri: Uri?) {
        imageUri = uri
    }

    fun hasUnsavedContent(): Boolean {
        val t = titleView?.text?.toString() ?: title
        val b = bodyView?.text?.toString() ?: body
        return t.isNotBlank() || b.isNotBlank() || imageUri != null
    }

    override fun getTagName(): String = "WritingFragment"

    override fun onCreate(savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        titleView = EditText(context).also { it.setText(title); root.addView(it) }
        bodyView = EditText(context).also { it.setText(body); root.addView(it) }
        imageUri?.let { uri -> root.addView(ImageView(context).also { it.setImageURI(uri) }) }
        addView(root, createLayoutParams())
        return root
    }
}
