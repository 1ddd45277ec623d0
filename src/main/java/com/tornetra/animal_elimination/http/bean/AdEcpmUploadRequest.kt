package com.tornetra.animal_elimination.http.bean

class AdEcpmUploadRequest(val ecpm: Double, val type: Int)
