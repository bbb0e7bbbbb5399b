package com.example.mytt.interFace;

parcelable GDevice;
