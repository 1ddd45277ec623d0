package com.tornetra.animal_elimination.http.bean

class CommonFilterResponse(val isFilter: Boolean)
