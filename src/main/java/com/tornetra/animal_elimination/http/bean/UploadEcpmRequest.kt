package com.tornetra.animal_elimination.http.bean

class UploadEcpmRequest(val ecpm: Double)
