package com.tornetra.animal_elimination.http.bean

class BindWechatRequest(
    val uid: String,
    val nickname: String,
    val openid: String,
    val gender: String,
    val iconUrl: String
)
