package com.example.mytt.interFace;

parcelable MessageEntity;
