/*
 * Lets the user edit the nickname. The "name" extra seeds nickNameLiveData, which is shared with
 * the view. A "change_nick_name" action sends its current value to ProfileViewModel.changeName. A
 * true nameChanged result then closes the screen, while false keeps it open.
 */
package com.smart.aurzen.profile.activity

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.lifecycle.MutableLiveData
import com.smart.aurzen.common.base.BaseComposeActivity
import app.profile.view.ChangeInformationView
import app.viewmodel.ProfileViewModel

class ChangeNickNameActivity : BaseComposeActivity<ProfileViewModel>() {

    override val viewModel: ProfileViewModel by viewModels()

    private val nickNameLiveData = MutableLiveData<String?>()

    @Composable
    override fun RenderContent() {
        val name = intent?.extras?.getString("name")
        nickNameLiveData.value = name

        ChangeInformationView.ChangeNickNameMain(viewModel = viewModel, nickNameLiveData = nickNameLiveData)
    }

    override fun initData() {
        viewModel.navigation.observe(this) { action -> action?.let { handleAction(it) } }
        viewModel.nameChanged.observe(this) { success -> success?.let { finishOnSuccess(it) } }
    }

    override fun initViews() {}

    private fun handleAction(action: String) {
        when (action) {
            "return" -> finishWithTransition()
            "change_nick_name" -> submitNickName()
        }
    }

    fun submitNickName() {
        //点击完成 修改昵称
        val nickName = nickNameLiveData.value
        // A null nickname, for example when no "name" extra was given and the holder was not
        // changed, is sent as an empty string.
        viewModel.changeName(nickName ?: "")
    }

    fun finishOnSuccess(success: Boolean) {
        if (success) {
            finishWithTransition()
        }
    }
}
