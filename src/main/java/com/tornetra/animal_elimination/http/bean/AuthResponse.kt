package com.tornetra.animal_elimination.http.bean

class AuthResponse
