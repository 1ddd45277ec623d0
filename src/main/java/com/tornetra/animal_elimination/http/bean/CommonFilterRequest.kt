package com.tornetra.animal_elimination.http.bean

class CommonFilterRequest(val type: Int)
