package com.tornetra.animal_elimination.http.bean

class SetDeviceInfoResponse(val originalChannel: String?)
