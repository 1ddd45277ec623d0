package com.tornetra.animal_elimination.http.bean

class FeedbackRequest(val content: String?, val contactInfo: String?)
